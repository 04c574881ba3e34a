/*
 * Full-screen canvas that stacks up to five drawables from top to bottom: header, optional
 * sub-header, content, ticker and soft-key menu. paint measures each part's height first and gives
 * the content whatever height is left. It then paints the content, ticker and menu, and paints
 * header and sub-header last. Key presses and repeats go first to the menu, then to the content,
 * then to the ticker, stopping at the first one that reports the key consumed. Command methods
 * forward to a SoftKeyMenu that is created on first use.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas {
	private Drawable ticker;
	private Drawable header;
	private Drawable content;
	private Drawable subHeader;
	private SoftKeyMenu commandMenu;

	/**
	 * Blocks re-entry: a paint call that arrives while another is running returns without drawing
	 * anything.
	 */
	private volatile boolean painting = false;

	public BaseCanvas() {
        setFullScreenMode(true);
    }

	protected void paint(Graphics g) {
		if (painting)
			return;

		painting = true;

		int totalWidth = getWidth();
		int totalHeight = getHeight();

		// Example with height 320, header 30, sub-header 20, ticker 16 and menu 24: 320-30-20-40
		// leaves 230, so the content is drawn at y=50 with height 230, the ticker at 280 and the
		// menu at 296, ending exactly at 320.
		int remainingHeight = totalHeight;

		/* heights of ticker and command menu */
		int tickerHeight = ticker != null ? ticker.measureHeight(g) : 0;
		int menuHeight = commandMenu != null ? commandMenu.measureHeight(g) : 0;

		/*
		 * header and sub-header heights are taken from their drawables
		 */
		int headerHeight = 0;
		int contentStart = 0;

		if (header != null) {
			headerHeight = header.measureHeight(g);

			remainingHeight -= headerHeight;

			contentStart += headerHeight;
		}

		if (subHeader != null) {
			contentStart += subHeader.measureHeight(g);

			remainingHeight -= subHeader.measureHeight(g);
		}

		remainingHeight -= tickerHeight + menuHeight;

		if (content != null) {
			content.paint(g, 0, contentStart, totalWidth, remainingHeight);
		}

		// With no content, the ticker starts directly under the sub-header instead of at the
		// bottom of the screen.
		int tickerStart = contentStart
			+ (content != null ? remainingHeight
			   : 0);

		if (ticker != null) {
			ticker.paint(g, 0, tickerStart, totalWidth, tickerHeight);
		}

		int menuStart = tickerStart + tickerHeight;
		if (commandMenu != null) {
			commandMenu.paint(g, 0, menuStart, totalWidth, menuHeight);
		}

		// Header and sub-header are painted after the lower parts, so at their rows they are drawn
		// over anything painted earlier.
		if (header != null) {
			header.paint(g, 0, 0, totalWidth, headerHeight);
		}

		if (subHeader != null) {
			// The sub-header's height is recovered as contentStart minus headerHeight rather than
			// measured a third time.
			subHeader.paint(g, 0, headerHeight, totalWidth, contentStart - headerHeight);
		}

		painting = false;
	}

	protected void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		boolean keyConsumed = false;

		// first give key to menu
		if (commandMenu != null) {
			keyConsumed = commandMenu.handleKeyPressed(keyCode, gameAction);
		}

		// give key to current screen
		if (content != null) {
			if (!keyConsumed) {
				keyConsumed = content.handleKeyPressed(keyCode, gameAction);
			}
		}

		// give key to ticker
		if (ticker != null) {
			if (!keyConsumed) {
				keyConsumed = ticker.handleKeyPressed(keyCode, gameAction);
			}
		}

		// the side keys turn the live video's volume up or down

		if (!keyConsumed) {

			// These codes act only when no drawable consumed the key: -36 raises the volume and
			// -37 lowers it. The module registered as "LIVE" is cast to ChannelListScreen, and the
			// volume changes only if that screen currently has a video screen.
			if (keyCode == -36) {

			    VideoScreen videoScreen = ((ChannelListScreen) ChannelRegistry.getInstance().findModule(
			        "LIVE")).getVideoScreen();

				if (videoScreen != null)
				    videoScreen.adjustVolume(true);

			} else

				if (keyCode == -37) {
				    VideoScreen videoScreen = ((ChannelListScreen) ChannelRegistry.getInstance().findModule(
				        "LIVE")).getVideoScreen();

					if (videoScreen != null)
					    videoScreen.adjustVolume(false);
				}
		}
	}

	/**
	 * Uses the same menu, content, ticker order as keyPressed, but an unconsumed repeat has no
	 * volume handling.
	 */
	protected void keyRepeated(int keyCode) {
		int gameAction = getGameAction(keyCode);
		boolean keyConsumed = false;

		// first give key to menu
		if (commandMenu != null) {
			keyConsumed = commandMenu.handleKeyRepeated(keyCode, gameAction);
		}

		// give key to current screen
		if (content != null) {
			if (!keyConsumed) {
				keyConsumed = content.handleKeyRepeated(keyCode, gameAction);
			}
		}

		// give key to ticker
		if (ticker != null) {
			if (!keyConsumed) {
				keyConsumed = ticker.handleKeyRepeated(keyCode, gameAction);
			}
		}
	}

	/* header */

	public final void setHeader(Drawable drawable) {
		// Calls setCanvas on the argument, so a null header throws; setSubHeader does not register
		// the canvas at all.
		this.header = drawable;

		header.setCanvas(this);
	}

	/* sub-headers */

	public final void setSubHeader(Drawable drawable) {
		this.subHeader = drawable;
	}

	/* content */

	public final void setContent(Drawable drawable) {
		this.content = drawable;

		content.setCanvas(this);
	}

	/* ticker */

	public final void setTicker(Drawable drawable) {
		// Unlike header and content, the ticker may be set to null, which removes it from layout
		// and key handling.
		this.ticker = drawable;

		if (ticker != null) {
			ticker.setCanvas(this);
		}
	}

	public final Drawable getContent() {
		return content;
	}

	public final Drawable getHeader() {
		return header;
	}

	/* command menu */

	public final SoftKeyMenu getCommandMenu() {
		return commandMenu;
	}

	public void addCommand(Command cmd) {
		if (this.commandMenu == null)
			commandMenu = new SoftKeyMenu(this);

		commandMenu.addCommand(cmd);
	}

	public final void addCommandWithPriority(Command command, int priority) {
		if (commandMenu == null)
			commandMenu = new SoftKeyMenu(this);

		// The command always goes to position 0 of the menu.
		commandMenu.setCommandAt(command, 0);
	}

	public final void addCommandEntry(Command command) {
		if (commandMenu == null)
			commandMenu = new SoftKeyMenu(this);

		commandMenu.setFireCommand(command);
	}

	public final void addMenuCommand(Command command) {
		if (commandMenu == null)
			commandMenu = new SoftKeyMenu(this);

		commandMenu.setRightCommand(command);
	}

	public final void clearCommands() {
		if (commandMenu != null) {
			commandMenu.clear();
		}
	}

	/* Canvas compatible method */

	public void removeCommand(Command cmd) {
		if (commandMenu != null)
			commandMenu.removeCommand(cmd);
	}

	/**
	 * Routes command events through the soft-key menu, creating the menu if no command was added
	 * yet.
	 */
	public void setCommandListener(CommandListener l) {
		if (commandMenu == null)
			commandMenu = new SoftKeyMenu(this);

		commandMenu.setCommandListener(l);
	}

	public final Command getCommand(int position) {
		// Does not create the menu, so a command or listener must have been set first or this
		// throws.
		return commandMenu.getCommand(position);
	}

	public final void setCommandPriority(Command command, int priority) {
		commandMenu.insertCommand(command, priority);
	}
}
