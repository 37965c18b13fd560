/*
 * Runs the game as a MIDlet. The first startApp builds the GameScreen, starts it on its own
 * thread, loads the saved account and shows the screen. Later resumes after pauseApp only clear
 * the paused flag. Quitting goes through exitApp, which stops the current sound and then either
 * shows a lazily built info form, when exitRequested is set, or tears the application down. The
 * form's two commands either exit directly or open a link on a background thread and then exit.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class Mi extends MIDlet implements CommandListener {

    /**
     * Set by pauseApp so that the next startApp resumes without building a second GameScreen and
     * thread.
     */
    private boolean paused = false;  
    public GameScreen game;
    public static Mi instance;
    public static Display display;   
    public Thread gameThread;    
    private Form form;
    private StringItem infoItem;
    private Command visitCommand;
    private Command exitCommand;
    public static boolean exitRequested = false;

    private void initApp() {
		instance = this;
		display = getDisplay();
		game = new GameScreen();
		exitRequested = false;
		gameThread = new Thread(game);
		gameThread.start();
		TextScreen.loadAccount();

	}

	public final void showGame() {
		display.setCurrent(game);
	}

    public final void showAlert(Alert alert, Displayable nextDisplayable) {
        Display d = getDisplay();

        // A null alert switches straight to the next displayable. Otherwise the display shows the
        // alert first and then moves on to that displayable.
        if (alert == null) {
            d.setCurrent(nextDisplayable);
        } else {
            d.setCurrent(alert, nextDisplayable);
        }
    }

    public final Form getForm() {
		if (form == null) {
            form = new Form("wap", new Item[] { getInfoItem() });
			form.addCommand(getVisitCommand());
			form.addCommand(getExitCommand());
			form.setCommandListener(this);
		}
		return form;
	}

    public final StringItem getInfoItem() {
		if (infoItem == null) {
			infoItem = new StringItem(" ",
					"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f,\u8bf7\u8bbf\u95ee: \u661f\u6cb3\u5de5\u4f5c\u5ba4\r\nwap.starriver.example\r\nweb:www.starriver.example");
		}
		return infoItem;
	}

	public void commandAction(Command command, Displayable displayable) {
		// Commands are matched by identity, so the form must carry the cached instances returned
		// by the getters.
		if (displayable == form) {
            if (command == exitCommand) {
                // Clearing the flag first makes exitApp take the shutdown path instead of showing
                // this form again.
                exitRequested = false;
                exitApp();
                return;
            } else if (command == visitCommand) {
                getInstance().visitSite();
            }
        }		
	}

	public final Command getExitCommand() {
		if (exitCommand == null) {
            exitCommand = new Command("\u9000\u51fa", Command.EXIT, 0);
		}
		return exitCommand;
	}

	public final Command getVisitCommand() {
		if (visitCommand == null) {
            visitCommand = new Command("\u8bbf\u95ee", Command.OK,
                    0);
		}
		return visitCommand;
	}
    
    public final Display getDisplay() {
        return Display.getDisplay(this);        
    }
    
    public void startApp() {
        if (!paused) {            
            initApp();            
            showGame();
        }
        paused = false;
    }
    
    public void pauseApp() {
        paused = true;
        game.hideNotify();     
    }
    
    public void destroyApp(boolean unconditional) {
        game = null;
        notifyDestroyed();
    }

    public static Mi getInstance() {
        return instance;
    }
    
    public final void exitApp() {
		if (GameCanvas.players != null) {
			GameCanvas.stopPlayer(GameCanvas.currentSoundIndex);
		}
        // When set, quitting is diverted to the info form. That form's commands clear this flag
        // and call back here to finish.
        if (exitRequested) {
			getInstance().showAlert(null, getInstance().getForm());
            return;
        }
        getInstance().showAlert(null, null);
        getInstance().destroyApp(true);
		getInstance().notifyDestroyed();
    }

	public final void visitSite() {
		// platformRequest runs on its own thread, away from the command callback. Any exception is
		// ignored, and the application exits either way.
		new Thread() {
			public final void run() {
				try {
					platformRequest(SmsPrompts.baseUrl);
				} catch (Exception ex) {
                }
				exitRequested = false;
				exitApp();
			}
		}.start();
	}

}
