/*
 * Text preference holding a file or folder path, edited through FileChooser instead of a text
 * dialog. The XML attributes Mode, DefaultDirName, verifyPath and verifyNeedOfSubfolder configure
 * the chooser. onClick opens the chooser at the stored path, and FileChooserListener writes back
 * the chosen path and notifies callback.
 */
package com.torreza.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.torreza.FileChooser;

import java.io.File;

public class FileDirPreference extends EditTextPreference {
	/**
	 * Kept because FileChooser.browse and the dialog in FileChooserListener both need a context.
	 */
	Context context=null;
	/**
	 * Told about the chosen path; may be null, and it is then skipped.
	 */
	public FileSelectionCallback callback;
	
	/**
	 * Matched case-insensitively against "File", "Dir" and "DirNew". Any other value leaves the
	 * chooser's selection flags untouched.
	 */
	String mode="File";
	String defaultDirName="";
	public boolean verifyPath=true;
	public boolean verifyNeedOfSubfolder=true;
	
	public FileDirPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		readAttributes(attrs);
	}

	public FileDirPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		readAttributes(attrs);
	}

	/**
	 * Without attributes, the field defaults above stay in place.
	 */
	public FileDirPreference(Context context) {
		super(context);
		this.context=context;
	}

	private void readAttributes(AttributeSet attrs) {
		String a;
		// Attributes are read without a namespace, and a missing one keeps the field default. A
		// boolean attribute is true only for "true" in any case.
		a=attrs.getAttributeValue(null, "Mode");
		if (a!=null) mode=a;
		
		a=attrs.getAttributeValue(null, "DefaultDirName");
		if (a!=null) defaultDirName=a;
		
		a=attrs.getAttributeValue(null, "verifyPath");
		if (a!=null) verifyPath=Boolean.parseBoolean(a);

		a=attrs.getAttributeValue(null, "verifyNeedOfSubfolder");
		if (a!=null) verifyNeedOfSubfolder=Boolean.parseBoolean(a);
		
	}
	
	
	@Override
	public String getText() {
		String text= super.getText();
		if (text==null) text="";
		return text;
	}

	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Bypasses the override, so the restored or default value is stored unchanged.
		super.setText(restoreValue ? getPersistedString(null) : (String)defaultValue);
	}

	@Override
	public void setText(String text) {
		// Null becomes "", so the stored text is never null.
		if (text==null) text="";
		if (text.equalsIgnoreCase("")) {
			super.setText(text);
		} else {
			super.setText(text);
    }
	}
	
    @Override
    protected void onClick() {
		FileChooser fc=new FileChooser();
		
		File f=new File(this.getText());
		// in File mode browse from the folder that contains the file
		if (mode.equalsIgnoreCase("File")) { f=f.getParentFile(); fc.allowSelect=false; }
		else if (mode.equalsIgnoreCase("Dir")) { fc.allowSelect=true; }
		else if (mode.equalsIgnoreCase("DirNew")) { fc.allowSelect=true; fc.allowCreate=true; }
		fc.requireWritable=verifyPath;
		fc.autoCreateSubdir=verifyNeedOfSubfolder;
		fc.subdirName=defaultDirName;
		
		fc.fileListener=new FileChooserListener(this);
		
		// Example: an empty stored text gives new File(""), whose parent is null, so browsing
		// starts from "". In File mode, a stored "/sdcard/logs/a.txt" starts browsing from
		// "/sdcard/logs".
		String path=null;
		if (f!=null) path=f.getPath();
		if (path==null) path="";
		fc.browse(path, context);

    }
    
	

}
