package com.torreza.race.logger;

import android.content.Context;

/** Owner handed to the track-list row helpers (HeaderRowFactory, RowBinder, ChoiceClickListener); they read only its context. */
class LoggerOwner {
  Context context;
}
