/*
 * Draws a bottom softkey bar and turns key presses into command calls on the listener, with the
 * owner canvas passed as the displayable. The left softkey fires the only option command directly,
 * or opens a popup list when there are several. The right softkey and FIRE send their own fixed
 * commands. While the list is open, up and down move a wrapping selection that paint reads, and
 * fire or the left softkey runs the selected command and closes the list. Each state change ends
 * with a repaint of the owner.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class SoftKeyMenu implements Drawable {

    /**
     * Raw key codes compared in handleKeyPressed; the left one opens or fires the options, the
     * right one sends rightCommand.
     */
    private int leftKeyCode = -6;
    private int rightKeyCode = -7;

    private CommandListener commandListener;
    private BaseCanvas owner;
    private Command fireCommand;
    private Command rightCommand;
    /**
     * Null until the first command is added and again after clear; getCommand and an open popup
     * expect it to be non-null.
     */
    private Vector optionCommands;

    /**
     * Set while painting the open list and used for row and highlight spacing.
     */
    private int rowHeight;

    /**
     * Position in optionCommands highlighted in the open list; reset returns it to 0.
     */
    private int selectedIndex = 0;
    private int subSelectedIndex = 0;

    private boolean subMenuOpen = false;

    private boolean showBar = true;
    /**
     * True while the popup list of option commands is open; key handling and painting both branch
     * on it.
     */
    private boolean expanded = false;

    private String leftLabel;
    private String rightLabel;
    private String optionsLabel;

    private Hashtable extras;
    private int unusedFlag;

    /**
     * The select and back labels are drawn only while the popup list is open.
     */
    public SoftKeyMenu(BaseCanvas owner) {
        this.unusedFlag = 0;
        this.owner = owner;
        this.leftLabel = Messages.getMessage("lsk.select");
        this.rightLabel = Messages.getMessage("rsk.back");
        Theme.getSoftKeyFieldImage();
    }

    private SoftKeyMenu() {
        this.unusedFlag = 0;
    }

    public final void setOptionsLabel(String optionsLabel) {
        this.optionsLabel = optionsLabel;
    }

    public final void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public final void setFireCommand(Command command) {
        this.fireCommand = command;
    }

    public final void setRightCommand(Command command) {
        this.rightCommand = command;
    }

    /**
     * Returns the position the command was stored at, which callers can later pass to setCommandAt
     * or insertCommand.
     */
    public final int addCommand(Command command) {
        if (this.optionCommands == null) {
            this.optionCommands = new Vector();
        }

        this.optionCommands.addElement(command);
        return this.optionCommands.size() - 1;
    }

    /**
     * An index past the end appends instead: with 2 commands, index 5 stores the command at
     * position 2.
     */
    public final void setCommandAt(Command command, int index) {
        if (this.optionCommands == null) {
            this.optionCommands = new Vector();
        }

        if (index < this.optionCommands.size()) this.optionCommands.setElementAt(command, index); else this.optionCommands.addElement(command);
    }

    /**
     * Shifts later commands up by one; an index beyond the current size makes Vector throw.
     */
    public final void insertCommand(Command command, int index) {
        if (this.optionCommands == null) {
            this.optionCommands = new Vector();
        }

        this.optionCommands.insertElementAt(command, index);
    }

    public final Command getCommand(int index) {
        return (Command)this.optionCommands.elementAt(index);
    }

    /**
     * Drops all commands at once; the labels and selection indexes are left as they are.
     */
    public final void clear() {
        this.optionCommands = null;
        this.rightCommand = null;
        this.fireCommand = null;
        this.extras = null;
    }

    public final void removeCommand(Command command) {
        if (this.optionCommands != null) {
            this.optionCommands.removeElement(command);
        }

    }

    /**
     * Returns true when the key was consumed. The open list is checked first, so FIRE there runs
     * the highlighted option instead of fireCommand.
     */
    public final boolean handleKeyPressed(int keyCode, int gameAction) {
        boolean handled = false;
        final int ACTION_FIRE = Canvas.FIRE;  // OK / center / fire button

        if (this.expanded) {
            Command currentCommand = (Command)this.optionCommands.elementAt(this.selectedIndex);
            
            // With no listener set, fire and the left softkey fall through to the final else and
            // only close the list.
            if (gameAction != ACTION_FIRE && keyCode != this.leftKeyCode || this.commandListener == null) {
                // the number keys 2, 8, 4 and 6 do not move within the menu
                if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
                    if (this.subMenuOpen) {
                        if (this.subSelectedIndex != 0) {
                            --this.subSelectedIndex;
                        } else {
                            int subCommandCount = ((Vector)null).size();
                            this.subSelectedIndex = subCommandCount - 1;
                        }
                    } else if (this.selectedIndex != 0) {
                        // Up from the first row wraps: with 3 options and row 0 selected, row 2 is
                        // highlighted.
                        --this.selectedIndex;
                    } else {
                        this.selectedIndex = this.optionCommands.size() - 1;
                    }

                    this.owner.repaint();
                } else if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
                    if (this.subMenuOpen) {
                        if (this.subSelectedIndex != ((Vector)null).size() - 1) {
                            ++this.subSelectedIndex;
                        } else {
                            this.subSelectedIndex = 0;
                        }
                    } else if (this.selectedIndex != this.optionCommands.size() - 1) {
                        // Down from the last row wraps to row 0.
                        ++this.selectedIndex;
                    } else {
                        this.selectedIndex = 0;
                    }

                    this.owner.repaint();
                } else if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                    this.subSelectedIndex = 0;
                    this.subMenuOpen = false;
                    this.owner.repaint();
                } else if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                    this.owner.repaint();
                } else {
                    // Any key not handled above closes the list without running a command.
                    this.reset();
                    this.owner.repaint();
                }
            } else {
                Command commandToExecute = currentCommand;
                if (this.subMenuOpen) {
                    commandToExecute = (Command)((Vector)null).elementAt(this.subSelectedIndex);
                }

                // The list is closed and the index reset before the listener runs, so whatever the
                // listener does starts from a closed menu.
                this.reset();
                this.commandListener.commandAction(commandToExecute, this.owner);
                this.owner.repaint();
            }

            // Every key is consumed while the list is open.
            handled = true;
        } else if (gameAction == ACTION_FIRE && this.fireCommand != null && this.commandListener != null) {
            handled = true;
            this.commandListener.commandAction(this.fireCommand, this.owner);
        } else if (keyCode == this.leftKeyCode) {
            handled = true;
            // More than one option opens the list; exactly one is sent straight to the listener.
            if (this.optionCommands != null && this.optionCommands.size() > 1) {
                this.expanded = true;
                this.owner.repaint();
            } else if (this.optionCommands != null && this.optionCommands.size() > 0 && this.commandListener != null) {
                this.commandListener.commandAction((Command)this.optionCommands.elementAt(this.selectedIndex), this.owner);
            }
        } else if (keyCode == this.rightKeyCode || keyCode == -11) {
            if (this.rightCommand != null && this.commandListener != null) {
                handled = true;
                this.commandListener.commandAction(this.rightCommand, this.owner);
            }
        }

        return handled;
    }

    /**
     * Repeats are treated as fresh presses, so holding up or down keeps moving the highlight.
     */
    public final boolean handleKeyRepeated(int keyCode, int gameAction) {
        return this.handleKeyPressed(keyCode, gameAction);
    }

    /**
     * Pointer input is never handled or hit here.
     */
    public final boolean handlePress(int x, int y) {
        return false;
    }

    public final boolean containsPoint(int x, int y) {
        return false;
    }

    private void reset() {
        this.expanded = false;
        this.subMenuOpen = false;
        this.selectedIndex = 0;
        this.subSelectedIndex = 0;
    }

    /**
     * Fills the bar above the clip bottom, then anchors all labels to the bottom of the clip; the
     * x and y arguments are overwritten with width and clip height.
     */
    public final void paint(Graphics graphics, int x, int y, int width, int height) {
        int clipHeight = graphics.getClipHeight();
        int actionHeight = this.measureHeight(graphics);
        if (this.showBar) {
            graphics.setColor(Theme.colorSoftKeyBackground);
            graphics.fillRect(x, clipHeight - actionHeight, width, actionHeight);
            Drawing.tileImageRow(Theme.getSoftKeyFieldImage(), graphics, x, y, width, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setFont(Layout.smallFont);
        y = clipHeight;
        x = width;
        graphics.setColor(Theme.colorSoftKeyFont);
        
        // Draw left softkey label
        if (this.optionCommands != null && this.optionCommands.size() != 0) {
            // A single option shows its own label on the left instead of the options label.
            if (this.optionCommands.size() == 1) {
                this.drawSoftLabel(graphics, x, y, ((Command)this.optionCommands.elementAt(0)).getLabel(), true);
            } else {
                String menuLabel;
                if (this.expanded) {
                    // Example: font height 12, 3 options, clip height 320: rowHeight 14,
                    // menuHeight 42, y becomes 278, menuY 266, then plus 12 / 4 / 2 = 1 gives 267
                    // for the first row, highlighted 12 pixels high.
                    this.rowHeight = graphics.getFont().getHeight() + 2;
                    int menuHeight = this.rowHeight * this.optionCommands.size();
                    // The list is as wide as its widest label plus the item padding.
                    int maxWidth = measureMaxWidth(graphics, this.optionCommands);
                    y -= menuHeight;
                    int menuY = y - graphics.getFont().getHeight();
                    int menuX = 2;
                    graphics.setColor(Theme.colorSoftKeyBackground);
                    graphics.fillRect(menuX, menuY, maxWidth, menuHeight);
                    menuY += graphics.getFont().getHeight() / 4 / 2;
                    int drawY = menuY;
                    int drawX = 2;
                    graphics.setColor(Theme.colorSoftKeyFont);

                    for(int i = 0; i < this.optionCommands.size(); ++i) {
                        Command command = (Command)this.optionCommands.elementAt(i);
                        if (i == this.selectedIndex) {
                            graphics.setColor(Theme.colorGridSelector);
                            graphics.fillRect(drawX, drawY, maxWidth, this.rowHeight - 2);
                            graphics.setColor(Theme.colorSelectedText);
                            this.drawCommandLabel(command, graphics, drawX, drawY, maxWidth);
                        } else {
                            graphics.setColor(Theme.colorSoftKeyFont);
                            this.drawCommandLabel(command, graphics, drawX, drawY, maxWidth);
                        }

                        if (this.subMenuOpen) {
                            int drawX2 = maxWidth;
                            int itemY = drawY;
                            Vector commandList = null;
                            if (null != null) {
                                int subMenuWidth = measureMaxWidth(graphics, commandList);
                                int subMenuHeight = this.rowHeight * commandList.size();
                                int subMenuY = itemY - this.rowHeight * commandList.size() / 2;
                                graphics.setColor(Theme.colorSoftKeyBackground);
                                graphics.fillRect(drawX2, subMenuY, subMenuWidth, subMenuHeight);
                                subMenuY += graphics.getFont().getHeight() / 4 / 2;
                                int subDrawY = subMenuY;
                                int subDrawX = drawX2;
                                graphics.setColor(Theme.colorSoftKeyFont);

                                for(int j = 0; j < commandList.size(); ++j) {
                                    Command subCommand = (Command)commandList.elementAt(j);
                                    if (j == this.subSelectedIndex) {
                                        Drawing.drawFrame(graphics, subDrawX, subDrawY, subMenuWidth + 1, this.rowHeight - 2);
                                        graphics.setColor(Theme.colorSelectedText);
                                        this.drawCommandLabel(subCommand, graphics, subDrawX, subDrawY, subDrawX);
                                    } else {
                                        graphics.setColor(Theme.colorSoftKeyFont);
                                        this.drawCommandLabel(subCommand, graphics, subDrawX, subDrawY, subDrawX);
                                    }

                                    subDrawY += this.rowHeight;
                                }
                            }
                        }

                        drawY += this.rowHeight;
                    }
                } else {
                    // Uses the localised default unless setOptionsLabel supplied a label.
                    if (this.optionsLabel == null) {
                        menuLabel = Messages.getMessage("lsk.options");
                        this.drawSoftLabel(graphics, x, y, menuLabel, true);
                    } else {
                        this.drawSoftLabel(graphics, x, y, this.optionsLabel, true);
                    }
                }
            }
        }

        graphics.setColor(Theme.colorSoftKeyFont);
        // When closed, the right command sits on the right and the fire label is centred; when
        // open, the select and back labels replace them.
        if (!this.expanded) {
            if (this.rightCommand != null) {
                this.drawSoftLabel(graphics, width, clipHeight, this.rightCommand.getLabel(), false);
            }

            if (this.fireCommand != null) {
                graphics.setFont(Layout.smallFont);
                graphics.drawString(this.fireCommand.getLabel(), width / 2, clipHeight, Graphics.BOTTOM | Graphics.HCENTER);
            }
        } else {
            this.drawSoftLabel(graphics, width, clipHeight, this.leftLabel, true);
            this.drawSoftLabel(graphics, width, clipHeight, this.rightLabel, false);
        }
    }

    /**
     * Depends only on the small font; the graphics argument is not read.
     */
    public final int measureHeight(Graphics graphics) {
        return Layout.smallFont.getHeight();
    }

    /**
     * Uses a 1-pixel edge margin below 240 pixels of width and 2 pixels otherwise.
     */
    private void drawSoftLabel(Graphics graphics, int width, int y, String label, boolean left) {
        int margin = 2;
        if (width < 240) {
            margin = 1;
        }

        if (left) {
            graphics.drawString(label, margin, y, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            graphics.drawString(label, width - margin, y, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void drawCommandLabel(Command command, Graphics graphics, int x, int y, int width) {
        // Insets the label by half the item padding from the row's left edge.
        graphics.drawString(command.getLabel(), x + Layout.itemPadding / 2, y, Graphics.TOP | Graphics.LEFT);
        if (null != null) {
            int arrowX = x + width;
            int arrowY = y;

            // arrow size is made odd
            int size;
            for(size = graphics.getFont().getHeight() / 3; size % 2 == 0; ++size) {
            }

            arrowY += graphics.getFont().getHeight() / 3;
            arrowX -= size;

            for(; size >= 0; size -= 2) {
                graphics.drawLine(arrowX, arrowY, arrowX, arrowY + size);
                ++arrowX;
                ++arrowY;
            }
        }

    }

    /**
     * Widest label in the current font plus itemPadding; an empty vector yields just the padding.
     */
    private static int measureMaxWidth(Graphics graphics, Vector commands) {
        int maxWidth = 0;

        for(int i = 0; i < commands.size(); ++i) {
            int labelWidth;
            if ((labelWidth = graphics.getFont().stringWidth(((Command)commands.elementAt(i)).getLabel())) > maxWidth) {
                maxWidth = labelWidth;
            }
        }

        return maxWidth + Layout.itemPadding;
    }

    /**
     * Later repaints and command calls go to the new owner.
     */
    public final void setCanvas(BaseCanvas owner) {
        this.owner = owner;
    }

    /**
     * Returns the live vector, or null when no command has been added since construction or the
     * last clear.
     */
    public final Vector getCommands() {
        return this.optionCommands;
    }
}
