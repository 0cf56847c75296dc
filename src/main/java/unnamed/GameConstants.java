/*
 * Holds shared constants: soft key code pairs, poll intervals, touch rectangles, stage resource
 * names, title menu layout and the text lines for the game info and help screens. The single-value
 * fields take the first entry of their tables.
 */
package unnamed;

public interface GameConstants {

    static final short[][] softKeyCodes = {
        {-6, -7}, {-6, -7}, {-21, -22}, {-21, -22},
        {-21, -22}, {-21, -22}, {-7, -6}, {-6, -7}
    };
    /**
     * The soft key codes of the table's first row: -6 (left) and -7 (right). pollInterval is 1.
     */
    static final short leftSoftKey = softKeyCodes[0][0];
    static final short rightSoftKey = softKeyCodes[0][1];
    /**
     * Only entry 0 is read in this interface, through pollInterval.
     */
    static final short[] pollIntervals = {1, 6, 12};
    static final short pollInterval = pollIntervals[0];
    static final short[][] touchAreas = {{0, 300, 33, 320},
        {216, 309, 240, 320},
        {0, 0, 33, 20},
        {216, 0, 240, 11}};
    /**
     * Twelve names, stg01 to stg12, so index i names stage i+1.
     */
    static final String[] stageNames = {"stg01", "stg02", "stg03", "stg04", "stg05", "stg06",
        "stg07", "stg08", "stg09", "stg10", "stg11", "stg12"};
    static final short[] titleMenuOrder = {6, 0, 1, 2, 4, 5};
    static final short[] menuPosition = {102, 171};
    /**
     * Filled once by buildDialogTextSize when the interface is initialized.
     */
    static final short[] dialogTextSize = buildDialogTextSize();
    static final String[] gameInfoLines = {"遊戲名稱：", "  ", "廠商：", "遊戲版本：", "Example Games網址：", "   ",
        "客服電話：", "   00-00000000"};
    static final String[] helpLines = {"操作說明：", "中間鍵:放炸彈", "上:往上走", "下:往下走", "左:往左走", "右:往右走",
        "左軟鍵 :系統選單", "右軟鍵 or Num9:使用道具", "手套:可以推走炸彈", "雨衣:固定時間內爆炸無效", ""};

    /**
     * Width and height of the title menu's text boxes: always {170, 160}.
     */
    static short[] buildDialogTextSize() {
        return new short[]{170, 160};
    }
}
