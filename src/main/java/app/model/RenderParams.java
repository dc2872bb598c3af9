/*
 * Mutable holder for a saved puzzle game: setters store values as given and getters return them,
 * with no checks between fields. Layout is kept as three separate ints, size, rows and columns,
 * and nothing checks that they agree. firstTime and lastTime can be set but have no getters.
 */
package app.model;

/**
 * One saved game, a row of tb_game_config (see GameConfigDao). Fields are set independently, and
 * unset ones stay null or zero, so readers must handle a partly filled object.
 */
public class RenderParams {
    private String code;
    /**
     * The setter keeps the caller's array reference and the getter hands out that same array, so
     * changes made through either side show in this object; it is null until set.
     */
    private byte[] configData;
    private String configPath;
    private String firstTime;
    /**
     * Float with no range check; the class fixes no scale for it.
     */
    private float gameProgress;
    /**
     * gameTime is an int in units the class leaves open, 0 until set.
     */
    private int gameTime;
    private String imageCode;
    private String indexPath;
    private String lastTime;
    /**
     * puzzleCol and puzzleRow are independent of puzzleSize; a consumer must not assume one is
     * derived from the others.
     */
    private int puzzleCol;
    private int puzzleRow;
    private int puzzleSize;
    private int state;
    private String userCode;

    public String getCode() {
        return code;
    }

    public byte[] getConfigData() {
        return configData;
    }

    public String getConfigPath() {
        return configPath;
    }

    public float getGameProgress() {
        return gameProgress;
    }

    public int getGameTime() {
        return gameTime;
    }

    public String getImageCode() {
        return imageCode;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public int getPuzzleCol() {
        return puzzleCol;
    }

    public int getPuzzleRow() {
        return puzzleRow;
    }

    public int getPuzzleSize() {
        return puzzleSize;
    }

    public int getState() {
        return state;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setConfigData(byte[] configData) {
        this.configData = configData;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public void setGameProgress(float gameProgress) {
        this.gameProgress = gameProgress;
    }

    public void setGameTime(int gameTime) {
        this.gameTime = gameTime;
    }

    public void setImageCode(String imageCode) {
        this.imageCode = imageCode;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setPuzzleCol(int puzzleCol) {
        this.puzzleCol = puzzleCol;
    }

    public void setPuzzleRow(int puzzleRow) {
        this.puzzleRow = puzzleRow;
    }

    public void setPuzzleSize(int puzzleSize) {
        this.puzzleSize = puzzleSize;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
