package data;

/**
 * One puzzle size option: rows and columns.
 */
public class ChooseItem {
    /**
     * Both start at 0, so an unset item is labelled 0 pieces.
     */
    private int row;
    private int col;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }
}
