package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class SoftKeyMenu implements Drawable {

    private int leftKeyCode = -6;
    private int rightKeyCode = -7;

    private CommandListener commandListener;
    private BaseCanvas owner;
    private Command fireCommand;
    private Command rightCommand;
    private Vector optionCommands;

    private int rowHeight;

    private int selectedIndex = 0;
    private int subSelectedIndex = 0;

    private boolean subMenuOpen = false;

    private boolean showBar = true;
    private boolean expanded = false;

    private String leftLabel;
    private String rightLabel;
    private String optionsLabel;

    private Hashtable extras;
    private int unusedFlag;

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

    public final int addCommand(Command command) {
        if (this.optionCommands == null) {
            this.optionCommands = new Vector();
        }

        this.optionCommands.addElement(command);
        return this.optionCommands.size() - 1;
    }

    public final void setCommandAt(Command command, int index) {
        if (this.optionCommands == null) {
            this.optionCommands = new Vector();
        }

        if (index < this.optionCommands.size()) this.optionCommands.setElementAt(command, index); else this.optionCommands.addElement(command);
    }

    public final void insertCommand(Command command, int index) {
        if (this.optionCommands == null) {
            this.optionCommands = new Vector();
        }

        this.optionCommands.insertElementAt(command, index);
    }

    public final Command getCommand(int index) {
        return (Command)this.optionCommands.elementAt(index);
    }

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

    public final boolean handleKeyPressed(int keyCode, int gameAction) {
        int action = gameAction;
        int key = keyCode;
        SoftKeyMenu menu = this;
        boolean handled = false;
        final int ACTION_FIRE = Canvas.FIRE;  // OK / center / fire button

        if (menu.expanded) {
            Command currentCommand = (Command)menu.optionCommands.elementAt(menu.selectedIndex);
            
            if (action != ACTION_FIRE && key != menu.leftKeyCode || menu.commandListener == null) {
                // the number keys 2, 8, 4 and 6 do not move within the menu
                if (action == Canvas.UP && key != Canvas.KEY_NUM2) {
                    if (menu.subMenuOpen) {
                        if (menu.subSelectedIndex != 0) {
                            --menu.subSelectedIndex;
                        } else {
                            Command command = currentCommand;
                            SoftKeyMenu menu2 = menu;
                            int subCommandCount = ((Vector)null).size();
                            menu.subSelectedIndex = subCommandCount - 1;
                        }
                    } else if (menu.selectedIndex != 0) {
                        --menu.selectedIndex;
                    } else {
                        menu.selectedIndex = menu.optionCommands.size() - 1;
                    }

                    menu.owner.repaint();
                } else if (action == Canvas.DOWN && key != Canvas.KEY_NUM8) {
                    if (menu.subMenuOpen) {
                        if (menu.subSelectedIndex != ((Vector)null).size() - 1) {
                            ++menu.subSelectedIndex;
                        } else {
                            menu.subSelectedIndex = 0;
                        }
                    } else if (menu.selectedIndex != menu.optionCommands.size() - 1) {
                        ++menu.selectedIndex;
                    } else {
                        menu.selectedIndex = 0;
                    }

                    menu.owner.repaint();
                } else if (action == Canvas.LEFT && key != Canvas.KEY_NUM4) {
                    menu.subSelectedIndex = 0;
                    menu.subMenuOpen = false;
                    menu.owner.repaint();
                } else if (action == Canvas.RIGHT && key != Canvas.KEY_NUM6) {
                    Command command = currentCommand;
                    SoftKeyMenu menu2 = menu;
                    menu.owner.repaint();
                } else {
                    menu.reset();
                    menu.owner.repaint();
                }
            } else {
                Command commandToExecute = currentCommand;
                if (menu.subMenuOpen) {
                    Command command = currentCommand;
                    SoftKeyMenu menu2 = menu;
                    commandToExecute = (Command)((Vector)null).elementAt(menu.subSelectedIndex);
                }

                menu.reset();
                menu.commandListener.commandAction(commandToExecute, menu.owner);
                menu.owner.repaint();
            }

            handled = true;
        } else if (action == ACTION_FIRE && menu.fireCommand != null && menu.commandListener != null) {
            handled = true;
            menu.commandListener.commandAction(menu.fireCommand, menu.owner);
        } else if (key == menu.leftKeyCode) {
            handled = true;
            if (menu.optionCommands != null && menu.optionCommands.size() > 1) {
                menu.expanded = true;
                menu.owner.repaint();
            } else if (menu.optionCommands != null && menu.optionCommands.size() > 0 && menu.commandListener != null) {
                menu.commandListener.commandAction((Command)menu.optionCommands.elementAt(menu.selectedIndex), menu.owner);
            }
        } else if (key == menu.rightKeyCode || key == -11) {
            if (menu.rightCommand != null && menu.commandListener != null) {
                handled = true;
                menu.commandListener.commandAction(menu.rightCommand, menu.owner);
            }
        }

        return handled;
    }

    public final boolean handleKeyRepeated(int keyCode, int gameAction) {
        return this.handleKeyPressed(keyCode, gameAction);
    }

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

    public final void paint(Graphics graphics, int x, int y, int width, int height) {
        int clipHeight = graphics.getClipHeight();
        Graphics graphics1 = graphics;
        SoftKeyMenu menu = this;
        int actionHeight = menu.measureHeight(graphics);
        if (menu.showBar) {
            graphics.setColor(Theme.colorSoftKeyBackground);
            graphics.fillRect(x, clipHeight - actionHeight, width, actionHeight);
            Drawing.tileImageRow(Theme.getSoftKeyFieldImage(), graphics, x, y, width, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setFont(Layout.smallFont);
        y = clipHeight;
        x = width;
        Graphics graphics2 = graphics;
        SoftKeyMenu menu2 = this;
        graphics2.setColor(Theme.colorSoftKeyFont);
        
        // Draw left softkey label
        if (menu2.optionCommands != null && menu2.optionCommands.size() != 0) {
            if (menu2.optionCommands.size() == 1) {
                menu2.drawSoftLabel(graphics2, x, y, ((Command)menu2.optionCommands.elementAt(0)).getLabel(), true);
            } else {
                String menuLabel;
                if (menu2.expanded) {
                    menu2.rowHeight = graphics2.getFont().getHeight() + 2;
                    int menuHeight = menu2.rowHeight * menu2.optionCommands.size();
                    int maxWidth = measureMaxWidth(graphics2, menu2.optionCommands);
                    y -= menuHeight;
                    int menuY = y - graphics2.getFont().getHeight();
                    int menuX = 2;
                    graphics2.setColor(Theme.colorSoftKeyBackground);
                    graphics2.fillRect(menuX, menuY, maxWidth, menuHeight);
                    menuY += graphics2.getFont().getHeight() / 4 / 2;
                    int drawY = menuY;
                    int drawX = 2;
                    graphics2.setColor(Theme.colorSoftKeyFont);

                    for(int i = 0; i < menu2.optionCommands.size(); ++i) {
                        Command command = (Command)menu2.optionCommands.elementAt(i);
                        if (i == menu2.selectedIndex) {
                            graphics2.setColor(Theme.colorGridSelector);
                            graphics2.fillRect(drawX, drawY, maxWidth, menu2.rowHeight - 2);
                            graphics2.setColor(Theme.colorSelectedText);
                            menu2.drawCommandLabel(command, graphics2, drawX, drawY, maxWidth);
                        } else {
                            graphics2.setColor(Theme.colorSoftKeyFont);
                            menu2.drawCommandLabel(command, graphics2, drawX, drawY, maxWidth);
                        }

                        if (menu2.subMenuOpen) {
                            int drawX2 = maxWidth;
                            int itemY = drawY;
                            Graphics graphics3 = graphics2;
                            Command command2 = command;
                            SoftKeyMenu menu3 = menu2;
                            Command command1 = command2;
                            SoftKeyMenu menu4 = menu2;
                            Vector commandList = null;
                            if (null != null) {
                                int subMenuWidth = measureMaxWidth(graphics3, commandList);
                                int subMenuHeight = menu3.rowHeight * commandList.size();
                                int subMenuY = itemY - menu3.rowHeight * commandList.size() / 2;
                                graphics3.setColor(Theme.colorSoftKeyBackground);
                                graphics3.fillRect(drawX2, subMenuY, subMenuWidth, subMenuHeight);
                                subMenuY += graphics3.getFont().getHeight() / 4 / 2;
                                int subDrawY = subMenuY;
                                int subDrawX = drawX2;
                                graphics3.setColor(Theme.colorSoftKeyFont);

                                for(int j = 0; j < commandList.size(); ++j) {
                                    Command subCommand = (Command)commandList.elementAt(j);
                                    if (j == menu3.subSelectedIndex) {
                                        Drawing.drawFrame(graphics3, subDrawX, subDrawY, subMenuWidth + 1, menu3.rowHeight - 2);
                                        graphics3.setColor(Theme.colorSelectedText);
                                        menu3.drawCommandLabel(subCommand, graphics3, subDrawX, subDrawY, subDrawX);
                                    } else {
                                        graphics3.setColor(Theme.colorSoftKeyFont);
                                        menu3.drawCommandLabel(subCommand, graphics3, subDrawX, subDrawY, subDrawX);
                                    }

                                    subDrawY += menu3.rowHeight;
                                }
                            }
                        }

                        drawY += menu2.rowHeight;
                    }
                } else {
                    if (menu2.optionsLabel == null) {
                        menuLabel = Messages.getMessage("lsk.options");
                        menu2.drawSoftLabel(graphics2, x, y, menuLabel, true);
                    } else {
                        menu2.drawSoftLabel(graphics2, x, y, menu2.optionsLabel, true);
                    }
                }
            }
        }

        graphics.setColor(Theme.colorSoftKeyFont);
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

    public final int measureHeight(Graphics graphics) {
        return Layout.smallFont.getHeight();
    }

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
        graphics.drawString(command.getLabel(), x + Layout.itemPadding / 2, y, Graphics.TOP | Graphics.LEFT);
        Command command1 = command;
        SoftKeyMenu menu = this;
        Object subCommands = null;
        if (null != null) {
            int arrowX = x + width;
            int arrowY = y;
            Graphics graphics1 = graphics;

            // arrow size is made odd
            int size;
            for(size = graphics.getFont().getHeight() / 3; size % 2 == 0; ++size) {
            }

            arrowY += graphics1.getFont().getHeight() / 3;
            arrowX -= size;

            for(; size >= 0; size -= 2) {
                graphics1.drawLine(arrowX, arrowY, arrowX, arrowY + size);
                ++arrowX;
                ++arrowY;
            }
        }

    }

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

    public final void setCanvas(BaseCanvas owner) {
        this.owner = owner;
    }

    public final Vector getCommands() {
        return this.optionCommands;
    }
}
