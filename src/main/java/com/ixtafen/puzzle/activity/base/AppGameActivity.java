/*
 * Extends start-up for game screens: after super.onCreate has run the base hooks, it builds game
 * views, then game data, then starts.
 */
package com.ixtafen.puzzle.activity.base;

import android.os.Bundle;

public abstract class AppGameActivity extends AppActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initGameViews();
    initGameData();
    startGame();
  }

  protected abstract void initGameViews();

  protected abstract void initGameData();

  protected abstract void startGame();
}
