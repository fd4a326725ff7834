/*
 * Runs the menu's per-tick input handling, view scrolling and background particle motion, all
 * through shared static state. update() branches on screen: 0 is the paged menu, 200 an item list
 * that can also show wrapped text, 300 a three-choice screen shown after a race, and 400 waits for
 * any key. At most one key is handled per tick; each handler edits selection fields or fills
 * GameWorld's race fields and then calls prepareRace and/or releaseResources. After the screen
 * branch the view offsets move: they ease toward targetX/anchorY when idle, or step by
 * holdTicks/repeatTicks while a page slide runs. The new page's view is swapped in at the slide's
 * halfway point, and layoutTransition(false) is called when the slide ends. Six particles drift on
 * screens 0 and 400 last of all.
 */
import javax.microedition.midlet.MIDlet;

public class Menu {

   /**
    * Only the length of this array is used in this file, as the wrap bound for the third field
    * (detailIndexC, detailIndexF, buttonWidth) of each page 7 slot.
    */
   public static final int[] highlightIds = new int[]{33, 34, 35};
   /**
    * Indexed by mode when a slide reaches its halfway point, to set animStep, the item bound of
    * the new page. Modes 19, 20 and 21 all read index 18.
    */
   private static int[] gridSizes = new int[]{7, 10, 3, 4, -1, -1, -1, 3, 3, -1, -1, -1, -1, -1, -1, 1, -1, -1, 1, 1, 1, 1};
   /**
    * Chooses the branch in update(); the values 0, 200, 300 and 400 are handled and any other does
    * nothing.
    */
   private static int screen = 0;
   private static int activeCommand = 0;
   private static DeviceImage titleImage;
   private static DeviceImage backImage;
   private static int focusIndex;
   private static int cursorIndex;
   /**
    * Current page on screen 0; it is the row index into pageItems and gridSizes and picks the key
    * behaviour in every handler.
    */
   private static int mode;
   private static int focusRow;
   private static int totalWidth;
   private static int totalHeight;
   /**
    * True while a page slide runs. Screen 0 input is skipped for the whole slide and the views
    * move by holdTicks/repeatTicks instead of easing toward their targets.
    */
   private static boolean inSubMenu;
   private static int columnWidth2;
   private static int pageIndex2;
   private static int pageCount2;
   private static DeviceImage cursorImage;
   private static DeviceImage cursorImage2;
   private static int focusIndex2;
   private static DeviceImage[] arrowImages;
   private static DeviceImage[] digitImages;
   private static DeviceImage[] badgeImages;
   private static DeviceImage[] badgeImages2;
   private static int barImagesState;
   private static int cursorX;
   /**
    * Only ever 0 or 1, toggled by keys 1 and 2 while buttonMask bit 1 is set; confirm acts on 0,
    * and 1 calls startMenuList(2, ...).
    */
   private static int layoutMode;
   /**
    * Read by slot selections on page 7 and by trackIndex (0 to 2) to set GameWorld.menuSlot.
    */
   public static final int[] stageTimes;
   private static int cursorState;
   private static int dragDivisorX;
   private static int dragDivisorY;
   /**
    * deltaX/deltaY are the slide distances; dialogX/dialogY count down from them, and the halfway
    * test compares against half of each.
    */
   private static int deltaX;
   private static int deltaY;
   /**
    * Bit flags for the midpoint shift: 4 adds deltaX, 8 subtracts it, 1 adds deltaY, 2 subtracts
    * it.
    */
   private static int moveDirections;
   /**
    * Signed per-tick slide step; holdTicks moves x offsets and repeatTicks moves y offsets.
    */
   private static int holdTicks;
   private static int repeatTicks;
   /**
    * Item id of the confirmed entry. 16, 100, 101, 6, 5 and 22 start actions; other non-negative
    * ids are passed to setPage as page numbers, and negative ids do nothing.
    */
   private static int focusedItem;
   private static int dialogX;
   private static int dialogY;
   /**
    * Item bound of the current page: currentIndex is clamped to animStep - 1 and page 3's
    * buttonHeight wraps within it.
    */
   private static int animStep;
   private static int listOffset;
   static int[] cellCounts;
   /**
    * Six particles of four ints each, read at i << 2 onward.
    */
   private static int[] particleData;
   /**
    * Selected entry within the current page, or within the current linkTable row on page 1.
    */
   private static int currentIndex;
   /**
    * originX/originY is the drawn view offset; when idle it eases toward targetX/anchorY at
    * scrollSpeedX/scrollSpeedY per tick.
    */
   private static int originX;
   private static int originY;
   private static int targetX;
   private static int anchorY;
   private static int scrollSpeedX;
   private static int scrollSpeedY;
   private static boolean isMuted;
   /**
    * Saved view of page 2. It follows every slide step and is copied into originX/originY when
    * page 2 takes over at the midpoint.
    */
   private static int mapViewX;
   private static int mapViewY;
   private static int[] infoSizes;
   private static int cursorStep;
   private static int pageCount;
   private static int contentSize;
   private static String[] listLines;
   private static int pageIndex;
   private static int menuIndex;
   /**
    * menuIndex/shopViewY are the saved view of page 7, in the same way as mapViewX/mapViewY;
    * itemX/heightValue serve page 8 and lastViewX/colIndex pages 19 to 21.
    */
   private static int shopViewY;
   private static int itemX;
   private static int heightValue;
   private static boolean hasPendingAction;
   private static int lastViewX;
   private static int colIndex;
   private static int cellWidth;
   private static int cellHeight;
   /**
    * Upper bound on how many linkTable levels page 1 may show, reduced by GameWorld.statusCode.
    */
   static final int maxTotal;
   /**
    * Current row of Device.linkTable on page 1. Key 1 moves to the next row and key 2 to the
    * previous one.
    */
   private static int columnIndex;
   /**
    * Row and column of the level started from page 1, so that screen 300 can return the cursor to
    * it.
    */
   static int savedRow;
   static int savedColumn;
   /**
    * Page 7 slot that started the race, restored when screen 300 returns with gameMode 2.
    */
   private static int savedSlot;
   private static int[] listLayout;
   private static int columnTotal;
   private static int itemIndex;
   /**
    * Item ids of the screen 200 list, indexed by itemIndex, which wraps within columnTotal.
    */
   private static int[] columnCopy;
   /**
    * Bit 1 means screen 200 cycles list items, and bit 2 means it pages through wrapped text by
    * pageIndex.
    */
   private static int listFlags;
   /**
    * Choice on screen 300: 0 continues, 1 restarts and 2 leaves to the main menu, cycling 0 to 2
    * with wrap.
    */
   private static int animFrame;
   private static boolean confirmLocked;
   private static int altPadX;
   private static int altPadY;
   /**
    * Field being edited on page 7, from 0 to 3. At 0, keys 4 and 8 move between slots; at 1 to 3
    * they cycle that field of the current slot.
    */
   private static int detailField;
   /**
    * Per-slot table positions on page 7. Slot 0 uses barWidth (tableF car), barHeight (tableE
    * level) and detailIndexC; slot 1 uses detailIndexD (tableD), detailIndexE (tableC) and
    * detailIndexF; slot 2 uses buttonX (tableB), buttonY (tableA) and buttonWidth.
    */
   private static int barWidth;
   private static int barHeight;
   private static int detailIndexC;
   private static int detailIndexD;
   private static int detailIndexE;
   private static int detailIndexF;
   private static int buttonX;
   private static int buttonY;
   private static int buttonWidth;
   /**
    * Selected row on page 3: rows 0 to 2 toggle easyMode, musicOn and hintsEnabled, and row 3 runs
    * the startMenuList/resetProgress flow.
    */
   private static int buttonHeight;
   /**
    * Position in the car table of page 19, 20 or 21 (smallOffsets, tableX, tableY), wrapping
    * within that table's length.
    */
   private static int blinkCounter;
   /**
    * When blinkState and hintState are both 1, many confirm and back presses only set
    * actionPending to 0 and do nothing else.
    */
   private static int hintState;
   private static int blinkState;
   private static int actionPending;
   /**
    * When nonzero, keys 1 and 2 toggle layoutMode instead of moving the selection. Bit 1 allows
    * toggling and confirming; bit 2 makes back do nothing on page 3.
    */
   private static int buttonMask;

   /**
    * Called once per tick. It handles at most one key for the active screen, then advances
    * scrolling or the running slide, then moves the particles. Almost every handler ends with
    * break, so keys that are still pending wait for later ticks.
    */
   public static void update() {
      switch(screen) {
      case 0:
         // Input is ignored for the whole slide so that the selection cannot change before the new
         // page's view is swapped in.
         if(!inSubMenu) {
            // On page 4, cursorStep is 4 while direction 2 is held and 1 otherwise, and it is
            // updated every tick.
            if(mode == 4) {
               if(Engine.isDirectionHeld(2)) {
                  cursorStep = 4;
               } else {
                  cursorStep = 1;
               }
            }

            // The key sequence check is skipped entirely in demo mode.
            if(!Demo.isDemoEnabled() && Engine.matchKeySequence()) {
               // the key sequence clears all unlock flags and opens only the first level
               for(int i = 0; i < Device.enabledFlags.length; ++i) {
                  Device.enabledFlags[i] = false;
                  Device.pressedFlags[i] = false;
                  GameWorld.statusCode = 0;
                  if(i < 5) {
                     Device.visibleFlags[i] = false;
                  }
               }

               // After the reset, only the first level of linkTable row 0 has its pressed flag
               // set; breaking skips all other keys this tick.
               Device.pressedFlags[Device.linkTable[0][0]] = true;
               break;
            }

            // Keys 64 and 16 lead to the confirm path at the bottom. Because of short-circuiting,
            // when 64 is consumed, 16 is not consumed this tick and stays pending.
            if(!Engine.consumePressed(64) && !Engine.consumePressed(16)) {
               // Key 128 goes back: several states only clear actionPending, and otherwise the
               // previous page is restored.
               if(Engine.consumePressed(128)) {
                  // Page 1 tests bit 1 of both states, while the other pages require both to equal
                  // exactly 1.
                  if(mode == 1 && (blinkState & 1) != 0 && (hintState & 1) != 0) {
                     actionPending = 0;
                     break;
                  }

                  // On page 3, buttonMask bit 2 makes back do nothing.
                  if(mode == 3 && (buttonMask & 2) != 0) {
                     break;
                  }

                  if(mode == 3 && blinkState == 1 && hintState == 1) {
                     actionPending = 0;
                     break;
                  }

                  // The outer test fails only on pages 19 to 21 when both states are 1; that case
                  // drops to clearing actionPending at the end.
                  if(mode != 19 && mode != 20 && mode != 21 || blinkState != 1 || hintState != 1) {
                     if(mode == 7 && blinkState == 1 && hintState == 1) {
                        actionPending = 0;
                        break;
                     }

                     // On page 3 with buttonMask bit 1 set, back calls startMenuList(2, 3) instead
                     // of leaving the page.
                     if(mode == 3 && (buttonMask & 1) != 0) {
                        startMenuList(2, 3);
                        break;
                     }

                     // A popFocus result of -1 is treated as having no page to return to, so the
                     // page stays the same.
                     int previousPage;
                     if((previousPage = popFocus()) != -1) {
                        setPage(previousPage);
                     }
                     break;
                  }

                  actionPending = 0;
                  break;
               }

               if(Engine.consumePressed(4)) {
                  // While page 7 edits a field, key 4 cycles that field of the selected slot
                  // backward with wraparound. Example: barWidth 0 with a five-entry tableF becomes
                  // 4.
                  if(mode == 7 && detailField != 0) {
                     if(currentIndex == 0) {
                        if(detailField == 1) {
                           barWidth = --barWidth < 0?Device.tableF.length - 1:barWidth;
                        } else if(detailField == 2) {
                           barHeight = --barHeight < 0?Device.tableE.length - 1:barHeight;
                        } else if(detailField == 3) {
                           detailIndexC = --detailIndexC < 0?highlightIds.length - 1:detailIndexC;
                        }
                     } else if(currentIndex == 1) {
                        if(detailField == 1) {
                           detailIndexD = --detailIndexD < 0?Device.tableD.length - 1:detailIndexD;
                        } else if(detailField == 2) {
                           detailIndexE = --detailIndexE < 0?Device.tableC.length - 1:detailIndexE;
                        } else if(detailField == 3) {
                           detailIndexF = --detailIndexF < 0?highlightIds.length - 1:detailIndexF;
                        }
                     } else if(currentIndex == 2) {
                        if(detailField == 1) {
                           buttonX = --buttonX < 0?Device.tableB.length - 1:buttonX;
                        } else if(detailField == 2) {
                           buttonY = --buttonY < 0?Device.tableA.length - 1:buttonY;
                        } else if(detailField == 3) {
                           buttonWidth = --buttonWidth < 0?highlightIds.length - 1:buttonWidth;
                        }
                     }

                     break;
                  }

                  // Page 12 ignores keys 4 and 8 entirely.
                  if(mode != 12) {
                     // On page 3, keys 4 and 8 both flip the same setting for the selected row,
                     // since each row is a two-state toggle.
                     if(mode == 3) {
                        if(buttonHeight == 0) {
                           Engine.easyMode = !Engine.easyMode;
                           if(Engine.easyMode) {
                              // Turning easyMode on sends soundCommandWithValue(3, 0); turning it
                              // off sends soundCommand(1).
                              Device.soundCommandWithValue(3, 0);
                           } else {
                              Device.soundCommand(1);
                           }
                        } else if(buttonHeight == 1) {
                           Engine.musicOn = !Engine.musicOn;
                           if(Engine.musicOn) {
                              // vibrate2(400) runs only when musicOn becomes true.
                              Device.vibrate2(400);
                           }
                        } else if(buttonHeight == 2) {
                           GameWorld.hintsEnabled = !GameWorld.hintsEnabled;
                        }

                        break;
                     }

                     // Pages 19, 20 and 21 cycle blinkCounter backward over smallOffsets, tableX
                     // and tableY respectively, wrapping to the last entry.
                     if(mode == 19) {
                        blinkCounter = --blinkCounter < 0?Device.smallOffsets.length - 1:blinkCounter;
                        break;
                     }

                     if(mode == 20) {
                        blinkCounter = --blinkCounter < 0?Device.tableX.length - 1:blinkCounter;
                        break;
                     }

                     if(mode == 21) {
                        blinkCounter = --blinkCounter < 0?Device.tableY.length - 1:blinkCounter;
                        break;
                     }

                     // On page 1, key 4 moves within the current row and stops at 0 without
                     // wrapping. The view scrolls and the sound plays only when the index actually
                     // changes.
                     if(mode == 1) {
                        if(currentIndex != 0) {
                           updateScrollPosition(columnWidth2, 0);
                           Device.soundCommandWithValue(3, 1);
                        }

                        currentIndex = --currentIndex < 0?0:currentIndex;
                        break;
                     }

                     // On page 0 with buttonMask set, keys 4 and 8 are ignored.
                     if(mode == 0 && buttonMask != 0) {
                        break;
                     }

                     // The same clamped move applies to every other page, scrolling right by one
                     // column width.
                     if(currentIndex != 0) {
                        updateScrollPosition(columnWidth2, 0);
                        Device.soundCommandWithValue(3, 1);
                     }

                     currentIndex = --currentIndex < 0?0:currentIndex;
                  }
                  break;
               }

               // Key 8 mirrors key 4: the page 7 fields wrap forward to 0, and the selection moves
               // toward the last entry.
               if(Engine.consumePressed(8)) {
                  if(mode == 7 && detailField != 0) {
                     if(currentIndex == 0) {
                        if(detailField == 1) {
                           barWidth = ++barWidth > Device.tableF.length - 1?0:barWidth;
                        } else if(detailField == 2) {
                           barHeight = ++barHeight > Device.tableE.length - 1?0:barHeight;
                        } else if(detailField == 3) {
                           detailIndexC = ++detailIndexC > highlightIds.length - 1?0:detailIndexC;
                        }
                     } else if(currentIndex == 1) {
                        if(detailField == 1) {
                           detailIndexD = ++detailIndexD > Device.tableD.length - 1?0:detailIndexD;
                        } else if(detailField == 2) {
                           detailIndexE = ++detailIndexE > Device.tableC.length - 1?0:detailIndexE;
                        } else if(detailField == 3) {
                           detailIndexF = ++detailIndexF > highlightIds.length - 1?0:detailIndexF;
                        }
                     } else if(currentIndex == 2) {
                        if(detailField == 1) {
                           buttonX = ++buttonX > Device.tableB.length - 1?0:buttonX;
                        } else if(detailField == 2) {
                           buttonY = ++buttonY > Device.tableA.length - 1?0:buttonY;
                        } else if(detailField == 3) {
                           buttonWidth = ++buttonWidth > highlightIds.length - 1?0:buttonWidth;
                        }
                     }

                     break;
                  }

                  if(mode != 12) {
                     if(mode == 3) {
                        if(buttonHeight == 0) {
                           Engine.easyMode = !Engine.easyMode;
                           if(Engine.easyMode) {
                              Device.soundCommandWithValue(3, 0);
                           } else {
                              Device.soundCommand(1);
                           }
                        } else if(buttonHeight == 1) {
                           Engine.musicOn = !Engine.musicOn;
                           if(Engine.musicOn) {
                              Device.vibrate2(400);
                           }
                        } else if(buttonHeight == 2) {
                           GameWorld.hintsEnabled = !GameWorld.hintsEnabled;
                        }

                        break;
                     }

                     if(mode == 19) {
                        blinkCounter = ++blinkCounter > Device.smallOffsets.length - 1?0:blinkCounter;
                        break;
                     }

                     if(mode == 20) {
                        blinkCounter = ++blinkCounter > Device.tableX.length - 1?0:blinkCounter;
                        break;
                     }

                     if(mode == 21) {
                        blinkCounter = ++blinkCounter > Device.tableY.length - 1?0:blinkCounter;
                        break;
                     }

                     if(mode == 1) {
                        // On page 1 the bound is the length of the current linkTable row, so rows
                        // of different lengths clamp differently.
                        if(currentIndex != Device.linkTable[columnIndex].length - 1) {
                           updateScrollPosition( - columnWidth2, 0);
                           Device.soundCommandWithValue(3, 1);
                        }

                        currentIndex = ++currentIndex > Device.linkTable[columnIndex].length - 1?Device.linkTable[columnIndex].length - 1:currentIndex;
                        break;
                     }

                     if(mode == 0 && buttonMask != 0) {
                        break;
                     }

                     // Example: with animStep 3 and currentIndex 2, the index stays 2 and there is
                     // no scroll or sound.
                     if(currentIndex != animStep - 1) {
                        updateScrollPosition( - columnWidth2, 0);
                        Device.soundCommandWithValue(3, 1);
                     }

                     currentIndex = ++currentIndex > animStep - 1?animStep - 1:currentIndex;
                  }
                  break;
               }

               // Key 1 moves between rows on page 1 and between rows or fields on pages 3, 7 and
               // 15.
               if(Engine.consumePressed(1)) {
                  switch(mode) {
                  case 0:
                     if((buttonMask & 1) != 0) {
                        layoutMode = --layoutMode < 0?1:layoutMode;
                     }
                     break;
                  case 1: {
                     // number of levels in this row and all rows before it
                     int[][] rows = Device.linkTable;
                     int levelsShown = 0;
                     for(int row = columnIndex; row >= 0; --row) {
                        levelsShown += rows[row].length;
                     }

                     // Moving to the next row is allowed only while the levels counted so far are
                     // below maxTotal - statusCode. Example: rows of 3 and 4 at columnIndex 1 give
                     // 7, which is allowed if maxTotal is 10 and statusCode is 0.
                     if(levelsShown < maxTotal - GameWorld.statusCode) {
                        // In the last row there is no scroll, and the clamp below keeps
                        // columnIndex in place.
                        if(columnIndex != Device.linkTable.length - 1) {
                           int direction = 1;
                           // Rows are centred against row 0, offset by half of their width
                           // difference. Example: row 0 has 5 cells, this row 3, and cellWidth is
                           // 20: (2*20)>>1 = 20, plus 20 per cell index.
                           int fromX = originX + ((Device.linkTable[0].length - Device.linkTable[columnIndex].length) * cellWidth >> 1) + cellWidth * currentIndex;
                           // These branches choose the index in the next row and the side the view
                           // shifts to. The first cell stays first, the last maps to the next
                           // row's last, and indices beyond the next row's end step back one.
                           if(currentIndex == 0) {
                              currentIndex = 0;
                              direction = -1;
                           } else if(currentIndex == Device.linkTable[columnIndex].length - 1) {
                              currentIndex = Device.linkTable[columnIndex + 1].length - 1;
                              direction = 1;
                           } else if(currentIndex == Device.linkTable[columnIndex + 1].length - 1) {
                              direction = -1;
                           } else if(currentIndex < Device.linkTable[columnIndex + 1].length - 1) {
                              --currentIndex;
                              int toX = originX + ((Device.linkTable[0].length - Device.linkTable[columnIndex + 1].length) * cellWidth >> 1) + cellWidth * currentIndex;
                              if(fromX < toX) {
                                 direction = -1;
                              } else if(fromX > toX) {
                                 direction = 1;
                              }
                           } else {
                              --currentIndex;
                              direction = 0;
                           }

                           // The horizontal shift is half the row width difference times the
                           // direction, and the vertical shift is one cellHeight. Example: rows of
                           // 4 and 3 with cellWidth 20 shift by 10.
                           updateScrollPosition(direction * ((Device.linkTable[columnIndex].length - Device.linkTable[columnIndex + 1].length) * cellWidth >> 1), cellHeight);
                           Device.soundCommandWithValue(3, 1);
                        }

                        // Clamped so that columnIndex never passes the last row.
                        columnIndex = ++columnIndex > Device.linkTable.length - 1?Device.linkTable.length - 1:columnIndex;
                     }
                     break;
                  }
                  case 3:
                     if(blinkState == 1 && hintState == 1) {
                        actionPending = 0;
                        break;
                     }

                     if(buttonMask != 0) {
                        if((buttonMask & 1) != 0) {
                           layoutMode = --layoutMode < 0?1:layoutMode;
                        }
                        break;
                     }

                     // Page 3 wraps upward from row 0 to row animStep - 1.
                     buttonHeight = --buttonHeight < 0?animStep - 1:buttonHeight;
                     break;
                  case 7:
                     // Page 7 key 1 steps detailField back toward 0 without wrapping; 0 returns
                     // keys 4 and 8 to slot selection.
                     detailField = --detailField < 0?0:detailField;
                     break;
                  case 15:
                     pageIndex = --pageIndex < 0?0:pageIndex;
                     break;
                  default:
                     break;
                  }

                  break;
               }

               // Key 2 mirrors key 1: toward the previous linkTable row on page 1, and forward in
               // the fields and rows of pages 3, 7 and 15.
               if(Engine.consumePressed(2)) {
                  switch(mode) {
                  case 0:
                     if((buttonMask & 1) != 0) {
                        layoutMode = ++layoutMode > 1?0:layoutMode;
                     }
                     break;
                  case 1:
                     // At row 0 only the clamp below runs, so no scroll happens.
                     if(columnIndex != 0) {
                        int direction = 1;
                        int fromX = originX + ((Device.linkTable[0].length - Device.linkTable[columnIndex].length) * cellWidth >> 1) + cellWidth * currentIndex;
                        if(currentIndex == 0) {
                           currentIndex = 0;
                           direction = 1;
                        } else if(currentIndex == Device.linkTable[columnIndex].length - 1) {
                           currentIndex = Device.linkTable[columnIndex - 1].length - 1;
                           direction = -1;
                        } else if(currentIndex > Device.linkTable[columnIndex - 1].length - 1) {
                           --currentIndex;
                           if(fromX < originX + ((Device.linkTable[0].length - Device.linkTable[columnIndex - 1].length) * cellWidth >> 1) + cellWidth * currentIndex) {
                              direction = -1;
                           } else {
                              direction = 1;
                           }
                        }

                        // The vertical shift is -cellHeight, the opposite of key 1, and the
                        // horizontal shift uses the width difference toward the previous row.
                        updateScrollPosition(direction * ((Device.linkTable[columnIndex - 1].length - Device.linkTable[columnIndex].length) * cellWidth >> 1), - cellHeight);
                        Device.soundCommandWithValue(3, 1);
                     }

                     columnIndex = --columnIndex < 0?0:columnIndex;
                     break;
                  case 3:
                     if(blinkState == 1 && hintState == 1) {
                        actionPending = 0;
                        break;
                     }

                     if(buttonMask != 0) {
                        if((buttonMask & 1) != 0) {
                           layoutMode = ++layoutMode > 1?0:layoutMode;
                        }
                        break;
                     }

                     buttonHeight = ++buttonHeight > animStep - 1?0:buttonHeight;
                     break;
                  case 7:
                     // Page 7 fields stop at 3 without wrapping.
                     detailField = ++detailField > 3?3:detailField;
                     break;
                  case 15:
                     pageIndex = ++pageIndex > pageCount - 1?pageCount - 1:pageIndex;
                     break;
                  default:
                     break;
                  }
               }

               break;
            }

            // Confirm path: the page table gives the item id for the selection, and that id
            // decides the action.
            focusedItem = pageItems[mode][currentIndex];
            // In demo mode, confirm on page 2 does nothing.
            if(Demo.isDemoEnabled() && mode == 2) {
               break;
            }

            // Item 16 on page 7 starts a race from the selected slot, using the car and level
            // chosen by the slot's field indices.
            if(focusedItem == 16) {
               if(currentIndex == 0) {
                  GameWorld.carIndex = Device.tableF[barWidth];
                  GameWorld.levelIndex = Device.tableE[barHeight];
                  // The race is refused if the car is locked or pickRandomCarOrLocked is true for
                  // the level. The refusal sound plays, and startSlide(1, 1, 2, 3) runs unless
                  // both states are 1.
                  if(isLocked(GameWorld.carIndex) || pickRandomCarOrLocked(GameWorld.levelIndex)) {
                     Device.soundCommandWithValue(3, 8);
                     if(blinkState == 1 && hintState == 1) {
                        actionPending = 0;
                        break;
                     }

                     startSlide(1, 1, 2, 3);
                     break;
                  }

                  // Saved so that screen 300 can put the cursor back on this slot when gameMode 2
                  // returns.
                  savedSlot = currentIndex;
                  GameWorld.backgroundIndex = Device.spriteIds[Device.tableE[barHeight]];
                  GameWorld.gameMode = 2;
                  GameWorld.raceMode = 5;
                  GameWorld.menuSlot = stageTimes[detailIndexC];
               } else if(currentIndex == 1) {
                  GameWorld.carIndex = Device.tableD[detailIndexD];
                  GameWorld.levelIndex = Device.tableC[detailIndexE];
                  if(isLocked(GameWorld.carIndex) || pickRandomCarOrLocked(GameWorld.levelIndex)) {
                     Device.soundCommandWithValue(3, 8);
                     if(blinkState == 1 && hintState == 1) {
                        actionPending = 0;
                        break;
                     }

                     startSlide(1, 1, 2, 3);
                     break;
                  }

                  savedSlot = currentIndex;
                  GameWorld.backgroundIndex = Device.spriteIds[Device.tableC[detailIndexE]];
                  GameWorld.gameMode = 2;
                  GameWorld.raceMode = 5;
                  GameWorld.menuSlot = stageTimes[detailIndexF];
               } else if(currentIndex == 2) {
                  GameWorld.carIndex = Device.tableB[buttonX];
                  GameWorld.levelIndex = Device.tableA[buttonY];
                  if(isLocked(GameWorld.carIndex) || pickRandomCarOrLocked(GameWorld.levelIndex)) {
                     Device.soundCommandWithValue(3, 8);
                     if(blinkState == 1 && hintState == 1) {
                        actionPending = 0;
                        break;
                     }

                     startSlide(1, 1, 2, 3);
                     break;
                  }

                  savedSlot = currentIndex;
                  GameWorld.backgroundIndex = Device.spriteIds[Device.tableA[buttonY]];
                  GameWorld.gameMode = 2;
                  GameWorld.raceMode = 5;
                  GameWorld.menuSlot = stageTimes[buttonWidth];
               }

               // prepareRace runs after every GameWorld field is set, and releaseResources after
               // that.
               prepareRace();
               releaseResources();
               break;
            }

            // Negative item ids end the confirm with no effect.
            if(focusedItem >= 0) {
               // On page 3, confirm toggles like keys 4 and 8 for rows 0 to 2. Row 3 calls
               // startMenuList(1, 3) when buttonMask is 0, and with bit 1 set and layoutMode 0 it
               // also sets hasPendingAction and calls Engine.resetProgress.
               if(mode == 3) {
                  if(blinkState == 1 && hintState == 1) {
                     actionPending = 0;
                     break;
                  }

                  if(buttonHeight == 0) {
                     Engine.easyMode = !Engine.easyMode;
                     if(Engine.easyMode) {
                        Device.soundCommandWithValue(3, 0);
                     } else {
                        Device.soundCommand(1);
                     }
                  } else if(buttonHeight == 1) {
                     Engine.musicOn = !Engine.musicOn;
                     if(Engine.musicOn) {
                        Device.vibrate2(400);
                     }
                  } else if(buttonHeight == 2) {
                     GameWorld.hintsEnabled = !GameWorld.hintsEnabled;
                  } else if(buttonHeight == 3) {
                     if(buttonMask == 0) {
                        startMenuList(1, 3);
                     } else if((buttonMask & 1) != 0) {
                        if(layoutMode == 0) {
                           startMenuList(2, 3);
                           hasPendingAction = true;
                           Engine.resetProgress();
                        } else {
                           startMenuList(2, 3);
                        }
                     }
                  }

                  break;
               }

               // Confirm does nothing on pages 4, 15 and 22.
               if(mode != 4 && mode != 15 && mode != 22) {
                  if(mode == 12) {
                     // On page 12, confirm uses popFocus's result as the page, and that result
                     // goes straight to setPage below.
                     focusedItem = popFocus();
                  } else {
                     // Item 100 starts the linkTable level under the cursor in gameMode 0 with
                     // raceMode 3.
                     if(focusedItem == 100) {
                        if(blinkState == 1 && hintState == 1) {
                           actionPending = 0;
                           break;
                        }

                        // A level for which pickRandomCarOrLocked is true only plays the refusal
                        // sound; a locked car for the level also starts slide (1, 1, 2, 1).
                        if(pickRandomCarOrLocked(Device.linkTable[columnIndex][currentIndex])) {
                           Device.soundCommandWithValue(3, 8);
                           break;
                        }

                        if(isLocked(Device.levelItems[Device.linkTable[columnIndex][currentIndex]])) {
                           Device.soundCommandWithValue(3, 8);
                           startSlide(1, 1, 2, 1);
                           break;
                        }

                        GameWorld.gameMode = 0;
                        GameWorld.raceMode = 3;
                        GameWorld.levelIndex = Device.linkTable[columnIndex][currentIndex];
                        GameWorld.backgroundIndex = Device.spriteIds[GameWorld.levelIndex];
                        GameWorld.carIndex = Device.levelItems[GameWorld.levelIndex];
                        // Row and column are saved for the screen 300 return, and the level's
                        // pressed flag is set only after prepareRace.
                        savedRow = currentIndex;
                        savedColumn = columnIndex;
                        prepareRace();
                        Device.pressedFlags[GameWorld.levelIndex] = true;
                        GameWorld.menuSlot = 0;
                        releaseResources();
                        break;
                     }

                     // Item 6 starts gameMode 1 with a level picked from enabledFlags and a car
                     // picked from visibleFlags; prepareRace is not called on this path.
                     if(focusedItem == 6) {
                        GameWorld.gameMode = 1;
                        GameWorld.raceMode = 5;
                        GameWorld.levelIndex = GameWorld.pickIndex(Device.enabledFlags);
                        GameWorld.carIndex = GameWorld.pickIndex(Device.visibleFlags);
                        GameWorld.backgroundIndex = Device.spriteIds[GameWorld.levelIndex];
                        GameWorld.menuSlot = 0;
                        releaseResources();
                        break;
                     }

                     // Item 101 starts a three-track series from pages 19 to 21 with the car at
                     // blinkCounter in that page's table.
                     if(focusedItem == 101) {
                        if(blinkState == 1 && hintState == 1) {
                           actionPending = 0;
                           break;
                        }

                        if(mode == 19) {
                           GameWorld.carIndex = Device.smallOffsets[blinkCounter];
                        } else if(mode == 20) {
                           GameWorld.carIndex = Device.tableX[blinkCounter];
                        } else if(mode == 21) {
                           GameWorld.carIndex = Device.tableY[blinkCounter];
                        }

                        if(isLocked(GameWorld.carIndex)) {
                           Device.soundCommandWithValue(3, 8);
                           if(blinkState == 1 && hintState == 1) {
                              actionPending = 0;
                              break;
                           }

                           startSlide(1, 1, 2, 1);
                           break;
                        }

                        // The page fixes raceMode and the track table: 19 uses raceMode 0 and
                        // tableI, 20 uses 2 and tableK, 21 uses 1 and tableJ. Screen 300 relies on
                        // this mapping to return to the right page.
                        if(mode == 19) {
                           GameWorld.gameMode = 3;
                           GameWorld.raceMode = 0;
                           GameWorld.trackIndex = 0;
                           GameWorld.levelIndex = Device.tableI[GameWorld.trackIndex];
                           GameWorld.backgroundIndex = Device.spriteIds[GameWorld.levelIndex];
                           GameWorld.carIndex = Device.smallOffsets[blinkCounter];
                           savedRow = currentIndex;
                           GameWorld.menuSlot = 0;
                           releaseResources();
                           break;
                        }

                        if(mode == 20) {
                           GameWorld.gameMode = 3;
                           GameWorld.raceMode = 2;
                           GameWorld.trackIndex = 0;
                           GameWorld.levelIndex = Device.tableK[GameWorld.trackIndex];
                           GameWorld.backgroundIndex = Device.spriteIds[GameWorld.levelIndex];
                           GameWorld.carIndex = Device.tableX[blinkCounter];
                           savedRow = currentIndex;
                           GameWorld.menuSlot = 0;
                           releaseResources();
                           break;
                        }

                        if(mode == 21) {
                           GameWorld.gameMode = 3;
                           GameWorld.raceMode = 1;
                           GameWorld.trackIndex = 0;
                           GameWorld.levelIndex = Device.tableJ[GameWorld.trackIndex];
                           GameWorld.backgroundIndex = Device.spriteIds[GameWorld.levelIndex];
                           GameWorld.carIndex = Device.tableY[blinkCounter];
                           savedRow = currentIndex;
                           GameWorld.menuSlot = 0;
                           releaseResources();
                        }
                        break;
                     }

                     // Item 5: with buttonMask 0 it calls startMenuList(1, 0). With bit 1 and
                     // layoutMode 0, demo mode shows the text screen and otherwise
                     // destroyApp(true) and notifyDestroyed end the MIDlet. layoutMode 1 calls
                     // startMenuList(2, 0).
                     if(focusedItem == 5) {
                        if(buttonMask == 0) {
                           startMenuList(1, 0);
                           break;
                        }

                        if((buttonMask & 1) != 0) {
                           if(layoutMode == 0) {
                              if(Demo.isDemoEnabled()) {
                                 Demo.beginTextScreen(false);
                                 break;
                              }

                              Device.soundCommand(1);
                              Engine.midlet.destroyApp(true);
                              ((MIDlet) Engine.midlet).notifyDestroyed();
                              break;
                           }

                           startMenuList(2, 0);
                        }
                        break;
                     }

                     // While confirmLocked is false, item 22 behaves exactly like item 5.
                     if(focusedItem == 22) {
                        if(!confirmLocked) {
                           focusedItem = 5;
                           if(buttonMask == 0) {
                              startMenuList(1, 0);
                              break;
                           }

                           if((buttonMask & 1) != 0) {
                              if(layoutMode == 0) {
                                 if(Demo.isDemoEnabled()) {
                                    Demo.beginTextScreen(false);
                                    break;
                                 }

                                 Device.soundCommand(1);
                                 Engine.midlet.destroyApp(true);
                                 ((MIDlet) Engine.midlet).notifyDestroyed();
                                 break;
                              }

                              startMenuList(2, 0);
                           }
                           break;
                        }

                        // cursorState 1 saves the position and opens page 22. cursorState 2 opens
                        // the ms-upSellUrl app property, and any exception is swallowed. Any other
                        // value reaches setPage(22) without saving the position.
                        if(cursorState == 1) {
                           pushFocus(mode);
                           pushNav(currentIndex);
                        } else if(cursorState == 2) {
                           try {
                              Device.soundCommand(1);
                              Device.openUrl(0, Engine.getAppProperty("ms-upSellUrl"));
                              Engine.quit();
                              break;
                           } catch (Exception ex) {
                              break;
                           }
                        }
                     } else {
                        // Every other item saves the page and index before switching, so back
                        // (popFocus) and the end of a slide (popNav) can restore them.
                        pushFocus(mode);
                        pushNav(currentIndex);
                     }
                  }

                  setPage(focusedItem);
               }
            }
         }
         break;
      case 200: {
         // The item under the cursor is read before any key is handled, so confirm acts on the
         // current entry.
         int item = columnCopy[itemIndex];
         if(!Engine.consumePressed(64) && !Engine.consumePressed(16)) {
            // Keys 4 and 8 both flip the setting for items 77, 78 and 79; here enabling easyMode
            // sends soundCommandWithValue(3, 10).
            if(Engine.consumePressed(4)) {
               if(item == 77) {
                  Engine.easyMode = !Engine.easyMode;
                  if(Engine.easyMode) {
                     Device.soundCommandWithValue(3, 10);
                  }
               } else if(item == 78) {
                  Engine.musicOn = !Engine.musicOn;
                  if(Engine.musicOn) {
                     Device.vibrate2(400);
                  }
               } else if(item == 79) {
                  GameWorld.hintsEnabled = !GameWorld.hintsEnabled;
               }

               break;
            }

            if(Engine.consumePressed(8)) {
               if(item == 77) {
                  Engine.easyMode = !Engine.easyMode;
                  if(Engine.easyMode) {
                     Device.soundCommandWithValue(3, 10);
                  }
               } else if(item == 78) {
                  Engine.musicOn = !Engine.musicOn;
                  if(Engine.musicOn) {
                     Device.vibrate2(400);
                  }
               } else if(item == 79) {
                  GameWorld.hintsEnabled = !GameWorld.hintsEnabled;
               }

               break;
            }

            // Key 1 toggles layoutMode while buttonMask is set; otherwise it wraps itemIndex in
            // list mode or moves pageIndex back in text mode, stopping at 0.
            if(Engine.consumePressed(1)) {
               if(buttonMask != 0) {
                  if((buttonMask & 1) != 0) {
                     layoutMode = --layoutMode < 0?1:layoutMode;
                  }
               } else if((listFlags & 1) != 0) {
                  itemIndex = --itemIndex < 0?columnTotal - 1:itemIndex;
               } else if((listFlags & 2) != 0) {
                  pageIndex = --pageIndex < 0?0:pageIndex;
               }

               break;
            }

            if(Engine.consumePressed(2)) {
               if(buttonMask != 0) {
                  if((buttonMask & 1) != 0) {
                     layoutMode = ++layoutMode > 1?0:layoutMode;
                  }
               } else if((listFlags & 1) != 0) {
                  itemIndex = ++itemIndex > columnTotal - 1?0:itemIndex;
               } else if((listFlags & 2) != 0) {
                  pageIndex = ++pageIndex > pageCount - 1?pageCount - 1:pageIndex;
               }

               break;
            }

            // With buttonMask 0, back leaves the list by setting Engine.state to 100 and resetting
            // itemIndex, or returns from the text view to the list. With buttonMask set it calls
            // startMenuList(2, 2).
            if(Engine.consumePressed(128)) {
               if(buttonMask == 0) {
                  if((listFlags & 1) != 0) {
                     Engine.state = 100;
                     itemIndex = 0;
                  } else if((listFlags & 2) != 0) {
                     listFlags = 1;
                  }
                  break;
               }

               startMenuList(2, 2);
            }
            break;
         }

         // Items 98, 99 and 126 fall through the later tests, which never match those ids, to the
         // final break.
         if(item == 98) {
            Engine.state = 100;
            itemIndex = 0;
         } else if(item == 99) {
            if(buttonMask == 0) {
               startMenuList(1, 2);
            } else if((buttonMask & 1) != 0) {
               // Confirming layoutMode 0 clears the list state and resets the race before
               // Engine.state becomes 100.
               if(layoutMode == 0) {
                  resetListState();
                  GameWorld.instance.resetRace();
                  Engine.state = 100;
                  itemIndex = 0;
               } else {
                  startMenuList(2, 2);
               }
            }
         } else if(item == 126) {
            GameWorld.instance.startExit(GameWorld.instance.cameraSegment);
            Engine.state = 100;
            itemIndex = 0;
         }

         if(item == 77) {
            Engine.easyMode = !Engine.easyMode;
            if(Engine.easyMode) {
               Device.soundCommandWithValue(3, 10);
            }

            break;
         }

         if(item == 78) {
            Engine.musicOn = !Engine.musicOn;
            if(Engine.musicOn) {
               Device.vibrate2(400);
            }

            break;
         }

         if(item == 79) {
            GameWorld.hintsEnabled = !GameWorld.hintsEnabled;
            break;
         }

         // Item 41 switches to text mode; it acts only from list mode, so confirming while text is
         // shown does nothing.
         if(item == 41) {
            if((listFlags & 1) != 0) {
               // scale the reference layout to the screen size
               infoSizes = new int[Device.commandsN.length];

               for(int i = 0; i < Device.commandsN.length; ++i) {
                  // Odd entries scale by 206/320 and even entries by 176/240. Example: 320 becomes
                  // 206 and 240 becomes 176, using integer division.
                  if(i % 2 != 0) {
                     infoSizes[i] = Device.commandsN[i] * 206 / 320;
                  } else {
                     infoSizes[i] = Device.commandsN[i] * 176 / 240;
                  }
               }

               pageIndex = 0;
               listFlags = 2;
               // The line count and wrapped lines of string 85 use the same width, listLayout[6] -
               // 20, so pageIndex matches the wrapped text.
               contentSize = FontMgr.countLines(2, 85, listLayout[6] - 20);
               listLines = Engine.wrapText(Engine.strings[85], listLayout[6] - 20, 2);
            }
            break;
         }

         if(item == 36) {
            if(buttonMask == 0) {
               startMenuList(1, 1);
               break;
            }

            // Confirming layoutMode 0 clears both stacks and the selection, unloads the world and
            // shows page 0 of screen 0.
            if((buttonMask & 1) != 0) {
               if(layoutMode == 0) {
                  resetListState();
                  GameWorld.gameMode = 0;
                  clearFocusStack();
                  clearNavStack();
                  mode = 0;
                  currentIndex = 0;
                  GameWorld.instance.unloadWorld();
                  setScreen(0);
                  setPage(0);
                  itemIndex = 0;
                  break;
               }

               startMenuList(2, 1);
            }
         }
         break;
      }
      case 300: {
         // nextFrame is assigned only on the key 2 path and on the restart path, the only two ways
         // to reach the assignment after the if/else.
         int nextFrame;
         if(!Engine.consumePressed(64) && !Engine.consumePressed(16)) {
            if(Engine.consumePressed(1)) {
               if(buttonMask != 0) {
                  if((buttonMask & 1) != 0) {
                     layoutMode = --layoutMode < 0?1:layoutMode;
                  }
                  break;
               }

               // Key 1 wraps animFrame from 0 to 2 and key 2 wraps from 2 to 0.
               animFrame = --animFrame < 0?2:animFrame;
               break;
            }

            if(!Engine.consumePressed(2)) {
               break;
            }

            if(buttonMask != 0) {
               if((buttonMask & 1) != 0) {
                  layoutMode = ++layoutMode > 1?0:layoutMode;
               }
               break;
            }

            nextFrame = ++animFrame > 2?0:animFrame;
         } else {
            // Choice 0 unloads the world, then gameMode decides where to return.
            if(animFrame == 0) {
               GameWorld.instance.unloadWorld();
               if(Demo.isDemoEnabled()) {
                  Demo.beginTextScreen(true);
                  Device.soundCommand(1);
                  mode = 0;
                  setPage(0);
                  break;
               }

               if(GameWorld.gameMode == 0) {
                  setScreen(0);
                  setPage(1);
                  // The cursor goes back to the saved level and the view is scrolled to it: left
                  // by the row's centring offset plus columnWidth2 per index, and down by
                  // cellHeight per row.
                  currentIndex = savedRow;
                  columnIndex = savedColumn;
                  updateScrollPosition(-1 * ((Device.linkTable[0].length - Device.linkTable[savedColumn].length) * cellWidth >> 1) - columnWidth2 * currentIndex, cellHeight * columnIndex);
                  GameWorld.gameMode = 0;
                  break;
               }

               if(GameWorld.gameMode == 2) {
                  setScreen(0);
                  setPage(7);
                  originX = menuIndex;
                  originY = shopViewY;
                  currentIndex = savedSlot;
                  updateScrollPosition( - columnWidth2 * currentIndex, 0);
                  GameWorld.gameMode = 0;
                  break;
               }

               if(GameWorld.gameMode == 3) {
                  // While playerWon is false and trackIndex is below 2, the next track starts
                  // directly. Example: track 0 becomes 1, menuSlot becomes stageTimes[1], and the
                  // level comes from the raceMode's table.
                  if(!GameWorld.playerWon && GameWorld.trackIndex != 2) {
                     ++GameWorld.trackIndex;
                     GameWorld.menuSlot = stageTimes[GameWorld.trackIndex];
                     if(GameWorld.raceMode == 0) {
                        GameWorld.levelIndex = Device.tableI[GameWorld.trackIndex];
                     } else if(GameWorld.raceMode == 1) {
                        GameWorld.levelIndex = Device.tableJ[GameWorld.trackIndex];
                     } else {
                        GameWorld.levelIndex = Device.tableK[GameWorld.trackIndex];
                     }

                     GameWorld.backgroundIndex = Device.spriteIds[GameWorld.levelIndex];
                     Device.soundCommand(1);
                     releaseResources();
                     break;
                  }

                  setScreen(0);
                  // raceMode 0 returns to page 19, 1 to page 21, and any other value to page 20,
                  // matching how item 101 set them.
                  if(GameWorld.raceMode == 0) {
                     setPage(19);
                  } else if(GameWorld.raceMode == 1) {
                     setPage(21);
                  } else {
                     setPage(20);
                  }

                  // Reached with playerWon false only when trackIndex is 2, and then slide (1, 1,
                  // 2, 7) starts.
                  if(!GameWorld.playerWon && GameWorld.trackIndex == 2) {
                     startSlide(1, 1, 2, 7);
                  }

                  // Target and origin are set together so that the idle easing does not scroll
                  // after the return.
                  originX = lastViewX;
                  originY = colIndex;
                  targetX = originX;
                  anchorY = originY;
                  currentIndex = savedRow;
                  updateScrollPosition( - columnWidth2 * currentIndex, 0);
                  GameWorld.gameMode = 0;
                  break;
               }

               if(GameWorld.gameMode == 1) {
                  Device.soundCommand(1);
                  setScreen(0);
                  setPage(2);
                  currentIndex = 0;
                  GameWorld.gameMode = 0;
                  break;
               }

               // Any other gameMode returns to page 0 with both stacks cleared.
               Device.soundCommand(1);
               setScreen(0);
               clearFocusStack();
               clearNavStack();
               setPage(0);
               GameWorld.gameMode = 0;
               break;
            }

            // Choice 2 leaves to the main menu through the same buttonMask and layoutMode steps as
            // item 36 on screen 200.
            if(animFrame != 1) {
               if(animFrame == 2) {
                  if(buttonMask == 0) {
                     startMenuList(1, 1);
                     break;
                  }

                  if((buttonMask & 1) != 0) {
                     if(layoutMode == 0) {
                        resetListState();
                        Device.soundCommand(1);
                        GameWorld.gameMode = 0;
                        clearFocusStack();
                        clearNavStack();
                        mode = 0;
                        GameWorld.instance.unloadWorld();
                        setPage(0);
                        animFrame = 0;
                        setScreen(0);
                        break;
                     }

                     startMenuList(2, 1);
                  }
               }
               break;
            }

            if(buttonMask == 0) {
               startMenuList(1, 2);
               break;
            }

            if((buttonMask & 1) == 0) {
               break;
            }

            if(layoutMode != 0) {
               startMenuList(2, 2);
               break;
            }

            // Choice 1, confirmed with layoutMode 0, restarts the race and resets animFrame to 0
            // through nextFrame.
            resetListState();
            Device.soundCommand(1);
            GameWorld.instance.resetRace();
            Engine.state = 100;
            nextFrame = 0;
         }

         animFrame = nextFrame;
         break;
      }
      case 400:
         // Any key returns to page 1 only while gameMode is 0, and then slide (0, 2, 1, 6) starts
         // at row 0, index 0.
         if(Engine.consumeAnyPressed() && GameWorld.gameMode == 0) {
            setScreen(0);
            setPage(1);
            startSlide(0, 2, 1, 6);
            currentIndex = 0;
            columnIndex = 0;
            GameWorld.gameMode = 0;
         }
         break;
      default:
         break;
      }

      // Idle easing steps the origin toward its target and snaps it once it passes. Example:
      // originX 0, targetX 10 and speed 4 give 4, 8, then 12 snapped to 10.
      if(!inSubMenu) {
         isMuted = false;
         if(originX != targetX) {
            originX += scrollSpeedX;
            if(scrollSpeedX > 0 && originX > targetX || scrollSpeedX < 0 && originX < targetX) {
               originX = targetX;
            }
         }

         if(originY != anchorY) {
            originY += scrollSpeedY;
            if(scrollSpeedY > 0 && originY > anchorY || scrollSpeedY < 0 && originY < anchorY) {
               originY = anchorY;
            }
         }
      } else {
         // During a slide every saved page view moves with the content, so a view copied in at the
         // midpoint matches what is on screen.
         originX += holdTicks;
         originY += repeatTicks;
         if(focusRow == 1) {
            altPadX += holdTicks;
            altPadY += repeatTicks;
         }

         if(focusRow == 2 || mode == 2) {
            mapViewX += holdTicks;
            mapViewY += repeatTicks;
         }

         if(focusRow == 7 || mode == 7) {
            menuIndex += holdTicks;
            shopViewY += repeatTicks;
         }

         if(focusRow == 8 || mode == 8) {
            itemX += holdTicks;
            heightValue += repeatTicks;
         }

         if(mode == 19) {
            lastViewX += holdTicks;
            colIndex += repeatTicks;
         }

         if(mode == 20) {
            lastViewX += holdTicks;
            colIndex += repeatTicks;
         }

         if(mode == 21) {
            lastViewX += holdTicks;
            colIndex += repeatTicks;
         }

         // dialogX and dialogY hold the remaining slide distance and drop by the step size each
         // tick, whatever the step's sign.
         dialogX -= Math.abs(holdTicks);
         dialogY -= Math.abs(repeatTicks);
         // halfway through the slide the new page takes over the view
         if(dialogX <= deltaX >> 1 && dialogX + Math.abs(holdTicks) >= deltaX >> 1 && dialogY <= deltaY >> 1 && dialogY + Math.abs(repeatTicks) >= deltaY >> 1) {
            // At the midpoint the new page's saved view and item bound take over, and pages 1 and
            // 7 may queue a further slide.
            switch(mode) {
            case 0:
               if(focusRow == 1) {
                  originX = altPadX;
                  originY = altPadY;
               }

               currentIndex = 0;
               break;
            case 1:
               if(pickRandomCarOrLocked(Device.linkTable[Device.linkTable.length - 1][0]) && !Demo.isDemoEnabled()) {
                  startSlide(0, 1, 1, 0);
               }

               animStep = gridSizes[1];
               break;
            case 2:
               originX = mapViewX;
               originY = mapViewY;
               animStep = gridSizes[2];
               break;
            case 3:
               animStep = gridSizes[3];
               break;
            case 7:
               startSlide(0, 1, 1, 5);
               originX = menuIndex;
               originY = shopViewY;
               animStep = gridSizes[7];
               break;
            case 8:
               originX = itemX;
               originY = heightValue;
               animStep = gridSizes[8];
               break;
            case 19:
               originX = lastViewX;
               originY = colIndex;
               animStep = gridSizes[18];
               break;
            case 20:
               originX = lastViewX;
               originY = colIndex;
               animStep = gridSizes[18];
               break;
            case 21:
               originX = lastViewX;
               originY = colIndex;
               animStep = gridSizes[18];
               break;
            default:
               break;
            }

            // On the last slide page, the index saved by pushNav comes back; otherwise the
            // selection starts at 0. The view then shifts left by one column per index.
            if(pageIndex2 + 1 == pageCount2) {
               currentIndex = popNav();
            } else {
               currentIndex = 0;
            }

            originX -= columnWidth2 * currentIndex;
            // The view shifts by a full slide distance in each flagged direction. The saved views
            // of pages 2, 7 and 8 get the same shift so they stay in step.
            if((moveDirections & 4) != 0) {
               originX += deltaX;
            }

            if((moveDirections & 8) != 0) {
               originX -= deltaX;
            }

            if((moveDirections & 1) != 0) {
               originY += deltaY;
            }

            if((moveDirections & 2) != 0) {
               originY -= deltaY;
            }

            if(focusRow == 2 || mode == 2) {
               if((moveDirections & 4) != 0) {
                  mapViewX += deltaX;
               }

               if((moveDirections & 8) != 0) {
                  mapViewX -= deltaX;
               }

               if((moveDirections & 1) != 0) {
                  mapViewY += deltaY;
               }

               if((moveDirections & 2) != 0) {
                  mapViewY -= deltaY;
               }
            }

            if(focusRow == 7 || mode == 7) {
               if((moveDirections & 4) != 0) {
                  menuIndex += deltaX;
               }

               if((moveDirections & 8) != 0) {
                  menuIndex -= deltaX;
               }

               if((moveDirections & 1) != 0) {
                  shopViewY += deltaY;
               }

               if((moveDirections & 2) != 0) {
                  shopViewY -= deltaY;
               }
            }

            if(focusRow == 8 || mode == 8) {
               if((moveDirections & 4) != 0) {
                  itemX += deltaX;
               }

               if((moveDirections & 8) != 0) {
                  itemX -= deltaX;
               }

               if((moveDirections & 1) != 0) {
                  heightValue += deltaY;
               }

               if((moveDirections & 2) != 0) {
                  heightValue -= deltaY;
               }
            }
         }

         // The slide ends when both remaining distances are zero or less, and
         // layoutTransition(false) is then called.
         if(dialogX <= 0 && dialogY <= 0) {
            layoutTransition(false);
         }
      }

      // Particles move only on screens 0 and 400, so the other screens freeze them.
      if(screen == 0 || screen == 400) {
         // each particle holds x, y, dx, dy
         for(int i = 0; i < 6; ++i) {
            // During a slide particles also move by a quarter of the step, using an arithmetic
            // shift, so -16 gives -4.
            if(inSubMenu) {
               particleData[i << 2] += holdTicks >> 2;
               particleData[(i << 2) + 1] += repeatTicks >> 2;
            }

            particleData[i << 2] += particleData[(i << 2) + 2];
            particleData[(i << 2) + 1] += particleData[(i << 2) + 3];
            // A particle past x 196 restarts at the bottom (y 226) with a random x, a dx of at
            // least 1 and a dy of at most -1.
            if(particleData[i << 2] > 196) {
               particleData[i << 2] = Engine.randomNonNegative(176);
               particleData[(i << 2) + 1] = 226;
               particleData[(i << 2) + 2] = 1 + Engine.randomNonNegative(3);
               particleData[(i << 2) + 3] = -1 - Engine.randomNonNegative(3);
            }

            // A particle above y -20 restarts at the left edge (x -20) at a random height from 103
            // upward, with the same kind of velocity.
            if(particleData[(i << 2) + 1] < -20) {
               particleData[i << 2] = -20;
               particleData[(i << 2) + 1] = 103 + Engine.randomInt(103);
               particleData[(i << 2) + 2] = 1 + Engine.randomNonNegative(3);
               particleData[(i << 2) + 3] = -1 - Engine.randomNonNegative(3);
            }
         }
      }

   }
}
