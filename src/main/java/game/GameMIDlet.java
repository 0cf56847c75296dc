/*
 * Starts the game. On the first startApp the MIDlet binds its display to a GameScreen, adds an
 * Exit command that is routed back to commandAction, and runs the screen's loop on its own thread.
 * Both the Exit command and shutdown call destroyApp and then notifyDestroyed. The static
 * instance, set in the constructor, lets shutdown reach the MIDlet without a reference being
 * passed in.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/**
 * MIDlet主类，负责游戏的生命周期管理和主循环启动
 * 继承自MIDlet并实现CommandListener接口以处理用户命令
 */
public class GameMIDlet extends MIDlet implements CommandListener {
    // 游戏主屏幕对象，负责处理游戏渲染和逻辑
    private GameScreen gameScreen;
    
    // MIDlet实例的静态引用，用于外部访问
    public static GameMIDlet instance;
    
    // MIDP显示对象，管理屏幕显示
    public Display display;

    /**
     * 构造函数，初始化MIDlet实例
     * 将当前实例保存到静态变量中以便外部访问
     */
    public GameMIDlet() {
        instance = this;
    }

    /**
     * 启动MIDlet应用程序
     * 创建并启动游戏主循环线程
     */
    public void startApp() {
        // The null check means a later startApp, such as one after pauseApp, keeps the running
        // screen and thread instead of starting a second loop.
        if (this.gameScreen == null) {
            this.display = Display.getDisplay(this);
            this.gameScreen = new GameScreen(this.display);
            // commandAction below handles this command once the MIDlet listens to the screen.
            this.gameScreen.addCommand(new Command("Exit", Command.EXIT, 1));
            this.gameScreen.setCommandListener(this);
            Thread gameThread = new Thread(this.gameScreen);
            gameThread.start();
        }
    }

    /**
     * 暂停MIDlet应用程序
     * 此实现中不执行任何操作，游戏在暂停时继续运行
     */
    public void pauseApp() {
    }

    /**
     * 销毁MIDlet应用程序
     * @param unconditional 是否无条件销毁
     * 此实现中不执行任何操作
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * 命令处理方法，当用户执行命令时调用
     * @param command 触发的命令
     * @param displayable 显示的对象
     * 处理退出命令，销毁应用程序并通知系统
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.EXIT) {
            this.destroyApp(true);
            this.notifyDestroyed();
        }
    }

    /**
     * 关闭MIDlet应用程序的静态方法
     * 供游戏内部调用以退出应用程序
     */
    public static void shutdown() {
        try {
            instance.destroyApp(true);
            instance.notifyDestroyed();
            // Clearing instance makes a second shutdown call throw a NullPointerException, which
            // the catch below prints instead of propagating.
            instance = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
