/*
 * A CheckBox whose onTouchEvent always returns false, so touches never toggle it and are not
 * consumed; its checked state changes only from code.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

public class ChkBox extends CheckBox {

  public ChkBox(Context context) {

    super(context);

  }

  public ChkBox(Context context, AttributeSet attrs) {

    super(context, attrs);

  }

  public ChkBox(Context context, AttributeSet attrs, int defStyle){

    super(context, attrs, defStyle);

  }

  @Override

  public boolean onTouchEvent(MotionEvent event){

    return false;

  }

}
