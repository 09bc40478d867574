package com.torreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

	@Test
	public void createsFolderAndHandsBackChosenPath() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File base = Files.createTempDirectory("chooser").toFile();
		File[] chosen = new File[1];
		FileChooser chooser = new FileChooser();
		chooser.allowSelect = true;
		chooser.allowCreate = true;
		chooser.fileListener = file -> chosen[0] = file;

		chooser.browse(base.getPath(), activity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(3, dialog.getListView().getCount()); // "*", "/" and ".." in an empty folder
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();

		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText name = (EditText) shadowOf(prompt).getView();
		name.setText("Tracks");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		File created = new File(base, "Tracks");
		assertTrue(created.isDirectory());
		AlertDialog inside = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		inside.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(created.getPath(), chosen[0].getPath());
	}

	private static ShadowAlertDialog shadowOf(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog);
	}
}
