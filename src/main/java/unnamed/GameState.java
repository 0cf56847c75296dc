/*
 * Holds the state shared by the screen and its scenes: screen size and centring offsets, the
 * latest input, the frame timer, lives and level progress. Progress is kept through RmsStore as a
 * check value of 10000 followed by the highest level reached. initProgress restores that level,
 * and saveProgress writes it only when no store exists or the new level is higher. selectLevel
 * admits only levels up to maxLevel.
 */
package unnamed;

/**
 * 游戏状态类
 *  该类用于保存和管理整个游戏的所有状态数据，包括：
 * - 玩家相关参数：生命值、音量等
 * - 游戏进度参数：当前关卡、最大关卡等
 * - 控制参数：输入设备相关
 * - 渲染参数：屏幕尺寸、偏移量等
 */
public final class GameState {
    // 音量，初始值为40
    public short volume = 40;
    
    // 屏幕宽度
    public short screenWidth = 0;
    
    // 屏幕高度
    public short screenHeight = 0;
    
    // X轴偏移量
    public short offsetX = 0;
    
    // Y轴偏移量
    public short offsetY = 0;
    
    // 当前按键状态（由getKeyStates获得）
    public int keyStates = 0;
    
    // 最后按下的按键键码
    public int lastKey = 0;
    
    // 帧计时器，用于控制游戏循环
    public short frameTimer = 0;
    
    // 生命值（剩余生命次数）
    public byte lives = 5;
    
    // 当前选中的关卡
    public byte selectedLevel = 0;
    
    // 最大可达到的关卡（游戏进度存档点）
    public byte maxLevel = 0;
    
    // 奖励值
    public short bonus = 0;
    
    // 是否存在存档标志
    public boolean hasSave = false;

    // RMS存储对象，用于持久化存储游戏数据
    private RmsStore store;

    /**
     * 构造函数
     * 初始化RMS存储器
     */
    public GameState() {
        this.store = new RmsStore();
    }

    /**
     * 重置音量到初始状态（40）
     */
    public final void resetVolume() {
        this.volume = 40;
    }

    /**
     * 设置最大关卡进度
     * @param level 要设置的最大关卡值
     * 当设置的关卡超过11时自动设为11，小于0时自动设为0
     */
    public final void setMaxLevel(int level) {
        // 确保关卡值在有效范围内(0-11)
        this.maxLevel = level > 11 ? 11 : (level < 0 ? 0 : (byte) level);
    }

    /**
     * 选择要游玩的关卡
     * @param level 要选择的关卡编号
     * @return 如果关卡可用返回true，否则返回false
     */
    public final boolean selectLevel(int level) {
        // With maxLevel 3, selectLevel(3) succeeds, while selectLevel(4) returns false and leaves
        // selectedLevel unchanged.
        if (level <= this.maxLevel) {
            this.selectedLevel = (byte) level;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存游戏进度到RMS存储
     * 没有存档时直接保存，否则只有当新的关卡进度比已保存的更高时才会进行保存
     */
    public final void saveProgress() {
        // loadProgress refreshes hasSave and deletes a store whose check value is wrong. In that
        // case it returns -1 but leaves hasSave true, so any maxLevel of 0 or more is then
        // written.
        byte savedMaxLevel = this.loadProgress();
        if (!this.hasSave) {
            // 第一次保存游戏进度
            this.store.clear();
            this.store.addShort((short) 10000);  // 添加标识符用于数据校验
            this.store.addByte(this.maxLevel);   // 添加最大关卡数
            this.store.save("openBomber_RMS", 1); // 保存到openBomber_RMS存储中
        } else if (this.maxLevel > savedMaxLevel) {
            // 更新游戏进度记录
            this.store.clear();
            this.store.addShort((short) 10000);  // 添加标识符用于数据校验
            this.store.addByte(this.maxLevel);   // 添加新的最大关卡数
            this.store.save("openBomber_RMS", 1); // 保存到openBomber_RMS存储中
        }
    }

    /**
     * 从RMS存储中加载游戏进度
     * @return 返回保存的最大关卡数，如果没有保存则返回-1
     */
    private byte loadProgress() {
        this.hasSave = this.store.hasStore("openBomber_RMS");
        if (this.hasSave) {
            this.store.clear();
            this.store.addShort((short) 10000);  // 验证标识符
            this.store.addByte(this.maxLevel);   // 预设值，用于加载校验
            this.store.load("openBomber_RMS", 1); // 从openBomber_RMS存储中加载
            
            if (this.store.getShort(0) == 10000) {
                // 数据校验成功，返回保存的最大关卡数
                return this.store.getByte(1);
            } else {
                // 数据校验失败，删除损坏的存档
                RmsStore.deleteStore("openBomber_RMS");
                return (byte) -1;
            }
        } else {
            // 没有找到存档
            return (byte) -1;
        }
    }

    /**
     * 初始化游戏进度
     * 加载已保存的游戏进度或初始化新的游戏
     */
    public final void initProgress() {
        this.hasSave = this.store.hasStore("openBomber_RMS");
        if (this.hasSave) {
            byte loadedMaxLevel = 0;
            // Lives and maxLevel are reset only when a store exists; without one, both keep their
            // current values.
            this.maxLevel = 0;  // 重置最大关卡数
            this.lives = 5;     // 初始化生命值
            this.store.clear();
            this.store.addShort((short) 10000);  // 验证标识符
            this.store.addByte(this.maxLevel);   // 预设值，用于加载校验
            this.store.load("openBomber_RMS", 1); // 从openBomber_RMS存储中加载
            
            if (this.store.getShort(0) != 10000) {
                // 数据校验失败，删除损坏的存档
                RmsStore.deleteStore("openBomber_RMS");
            } else {
                // 数据校验成功，恢复游戏进度
                loadedMaxLevel = this.store.getByte(1);
                // The stored level is assigned directly, without the 0 to 11 clamp that
                // setMaxLevel applies.
                this.maxLevel = loadedMaxLevel;
            }
        }
    }

    /**
     * 设置帧计时器值
     * @param value 要设置的计时器值
     */
    public final void setFrameTimer(int value) {
        this.frameTimer = (short) value;
    }
}
