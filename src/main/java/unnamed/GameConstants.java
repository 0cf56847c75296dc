package unnamed;

public interface GameConstants {

    static final short[][] knockbackTable = {
        {-6, -7}, {-6, -7}, {-21, -22}, {-21, -22},
        {-21, -22}, {-21, -22}, {-7, -6}, {-6, -7}
    };
    /**
     * Taken from the first table entries: -6 and -7 here. firstJumpHeight is 1.
     */
    static final short firstKnockbackX = knockbackTable[0][0];
    static final short firstKnockbackY = knockbackTable[0][1];
    static final short[] jumpHeights = {1, 6, 12};
    static final short firstJumpHeight = jumpHeights[0];
    static final short[][] screenRects = {{0, 300, 33, 320},
        {216, 309, 240, 320},
        {0, 0, 33, 20},
        {216, 0, 240, 11}};
    static final String[] stageNames = {"stg01", "stg02", "stg03", "stg04", "stg05", "stg06",
        "stg07", "stg08", "stg09", "stg10", "stg11", "stg12"};
    static final short[] stageOrder = {6, 0, 1, 2, 4, 5};
    static final short[] thresholds = {102, 171};
    static final short[] defaultSpeeds = buildDefaultSpeeds();
    static final String[] gameInfoLines = {"遊戲名稱：", "  ", "廠商：", "遊戲版本：", "Example Games網址：", "   ",
        "客服電話：", "   00-00000000"};
    /**
     * Help text listing the key bindings; the empty last entry is part of the list.
     */
    static final String[] helpLines = {"操作說明：", "中間鍵:放炸彈", "上:往上走", "下:往下走", "左:往左走", "右:往右走",
        "左軟鍵 :系統選單", "右軟鍵 or Num9:使用道具", "手套:可以推走炸彈", "雨衣:固定時間內爆炸無效", ""};

    /**
     * Always returns {170, 160}; tier1 and tier2 do not affect the result.
     */
    static short[] buildDefaultSpeeds() {
        short[] tier1 = {40, 74};
        short[] tier2 = {3, 20};
        return new short[]{170, 160};
    }
}
