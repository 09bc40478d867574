package com.torreza.customgrid;

import com.torreza.race.logger.GPS;

import java.io.Serializable;

/**
 * One row of the custom grid with one to three slots. Each slot holds an action (an R.string name,
 * either a command such as StartLog or a status label such as lbl_Lat), a title, a text, an icon,
 * a compass rose mode and a text size factor. Rows are saved by Java serialization (GridManager).
 */
public final class GrItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int cols;
	public String action, action2, action3;
	public String title, title2, title3;
	public String text, text2, text3;
	public int image, image2, image3;
	/** Rose mode of the slot (10..19 for lbl_Bearing10..19), 0 for none. */
	public int rose, rose2, rose3;
	/** Text size factor, 0 for the default size. */
	public float textSize, textSize2, textSize3;

	public GrItem(String action, String title, String text) {
		this.cols = 1;
		this.action = action;
		this.title = title;
		this.text = text;
	}

	public GrItem(String action, String action2, String title, String text, String title2, String text2) {
		this(action, title, text);
		this.cols = 2;
		this.action2 = action2;
		this.title2 = title2;
		this.text2 = text2;
	}

	public GrItem(String action, String action2, String action3, String title, String text, String title2, String text2, String title3, String text3) {
		this(action, action2, title, text, title2, text2);
		this.cols = 3;
		this.action3 = action3;
		this.title3 = title3;
		this.text3 = text3;
	}

	public String getAction() { return action; }
	public String getAction2() { return action2; }
	public String getAction3() { return action3; }

	public void setAction(String action) { this.action = action; }
	public void setAction2(String action2) { this.action2 = action2; }
	public void setAction3(String action3) { this.action3 = action3; }

	public void setTitle(String title) { this.title = title; }
	public void setTitle2(String title2) { this.title2 = title2; }
	public void setTitle3(String title3) { this.title3 = title3; }

	public void setText(String text) { this.text = text; }
	public void setText2(String text2) { this.text2 = text2; }
	public void setText3(String text3) { this.text3 = text3; }

	public void setTextSize(float textSize) { this.textSize = textSize; }
	public void setTextSize2(float textSize2) { this.textSize2 = textSize2; }
	public void setTextSize3(float textSize3) { this.textSize3 = textSize3; }

	public void setImage(GPS gps) { image = iconOf(gps, action); }
	public void setImage2(GPS gps) { image2 = iconOf(gps, action2); }
	public void setImage3(GPS gps) { image3 = iconOf(gps, action3); }

	public void setRose(GPS gps) { rose = roseOf(action); }
	public void setRose2(GPS gps) { rose2 = roseOf(action2); }
	public void setRose3(GPS gps) { rose3 = roseOf(action3); }

	/** Icon of the action named by an R.string entry; 0 when the name is no action. */
	private static int iconOf(GPS gps, String name) {
		if (name == null || name.equalsIgnoreCase("")) {
			return 0;
		}
		int id = gps.getResources().getIdentifier(name, "string", gps.getPackageName());
		return id == 0 ? 0 : gps.getActionIcon(id);
	}

	/** lbl_Bearing10 .. lbl_Bearing19 show a rose in the matching mode. */
	private static int roseOf(String name) {
		if (name == null || !name.startsWith("lbl_Bearing")) {
			return 0;
		}
		try {
			return Integer.parseInt(name.substring(11));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
