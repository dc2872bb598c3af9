/*
 * A Serializable holder with no serialVersionUID, so Java computes the version from the class
 * shape. Adding, removing or retyping a field changes it, and bytes stored earlier then fail to
 * deserialize. The group classes and PuzzleSubInfo travel inside it and must stay Serializable
 * too. It has no logic: the game reads and writes it only through the setters and getters.
 */
package com.ixtafen.puzzle.entity.game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * The saved state of one game: the pieces, the groups (list and map by id), the fixed-group
 * history, the display flags, the game type and the board zoom and pan. It is stored as bytes in
 * tb_game_config.config_data.
 */
public class PuzzleConfigInfo implements Serializable {
    /**
     * This flag is a public field with no accessor, but it is written and read with the rest of
     * the state.
     */
    public boolean isNewVersion;
    private ArrayList<PuzzleGroupInfo> puzzleGroupHistoryList;
    private ArrayList<PuzzleGroupInfo> puzzleGroupInfoList;
    /**
     * The map holds the same groups as the list, keyed by group id. Whoever changes one must
     * change the other.
     */
    private Map<Integer, PuzzleGroupInfo> puzzleGroupInfoMap;
    private PuzzleSubInfo[][] puzzleSubInfos;
    private int gameType;
    /**
     * A new object starts at zoom 1 and pan 0. A deserialized one takes the stored values instead.
     */
    private float scaleSizeContent = 1;
    private float translateContentX, translateContentY;
    /**
     * These four display flags are saved and restored with the game.
     */
    private boolean showEdge, showPuzzleBG, showLineBG, showPuzzleMap;

    public ArrayList<PuzzleGroupInfo> getPuzzleGroupHistoryList() {
        return puzzleGroupHistoryList;
    }

    public void setPuzzleGroupHistoryList(ArrayList<PuzzleGroupInfo> list) {
        this.puzzleGroupHistoryList = list;
    }

    public ArrayList<PuzzleGroupInfo> getPuzzleGroupInfoList() {
        return puzzleGroupInfoList;
    }

    public void setPuzzleGroupInfoList(ArrayList<PuzzleGroupInfo> list) {
        this.puzzleGroupInfoList = list;
    }

    public Map<Integer, PuzzleGroupInfo> getPuzzleGroupInfoMap() {
        return puzzleGroupInfoMap;
    }

    public void setPuzzleGroupInfoMap(Map<Integer, PuzzleGroupInfo> map) {
        this.puzzleGroupInfoMap = map;
    }

    public PuzzleSubInfo[][] getPuzzleSubInfos() {
        return puzzleSubInfos;
    }

    public void setPuzzleSubInfos(PuzzleSubInfo[][] pieces) {
        this.puzzleSubInfos = pieces;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public float getScaleSizeContent() {
        return scaleSizeContent;
    }

    public void setScaleSizeContent(float scale) {
        this.scaleSizeContent = scale;
    }

    public float getTranslateContentX() {
        return translateContentX;
    }

    public void setTranslateContentX(float x) {
        this.translateContentX = x;
    }

    public float getTranslateContentY() {
        return translateContentY;
    }

    public void setTranslateContentY(float y) {
        this.translateContentY = y;
    }

    public boolean isShowEdge() {
        return showEdge;
    }

    public void setShowEdge(boolean showEdge) {
        this.showEdge = showEdge;
    }

    public boolean isShowPuzzleBG() {
        return showPuzzleBG;
    }

    public void setShowPuzzleBG(boolean showPuzzleBG) {
        this.showPuzzleBG = showPuzzleBG;
    }

    public boolean isShowLineBG() {
        return showLineBG;
    }

    public void setShowLineBG(boolean showLineBG) {
        this.showLineBG = showLineBG;
    }

    public void setShowPuzzleMap(boolean showPuzzleMap) {
        this.showPuzzleMap = showPuzzleMap;
    }
}
