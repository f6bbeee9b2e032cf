/*
 * Runs the menu flow that comes before a race. Key presses change shared static state, and draw2D,
 * called once per frame, renders the current screen and moves its slide animation forward. Most
 * transitions finish in the draw code rather than in the key handler. A handler usually only sets
 * slideDirection to 2 and picks slideOutcome; the matching draw branch then raises scrollX by 10
 * per frame, and when scrollX reaches screenWidth it applies the result: a new phase, a step back,
 * the confirm panel or GameView.requestScreen. Inside item 0 the phases run slot list (0), name
 * entry (1), a two-choice screen (2), a track carousel (5) and an option screen for the chosen
 * track (6). Most fields are static, so they survive into a new GameScreen, and the constructor
 * resets only some of them.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Menu screen for a J2ME game: onKeyPressed drives the state machine and draw2D draws each frame
 * and advances the slide animations. state picks the top level (0 main list, 1 inside an item, 10
 * a two-choice confirm panel), menuIndex picks the item, and phase picks the step inside item 0.
 */
public final class GameScreen extends GameScreen2 {
  /**
   * Main list row, kept in 0..4. Moving down past 4 wraps to 0 and moving up past 0 wraps to 4.
   * Because it is static, the row survives between instances.
   */
  public static int menuIndex = 0;

  /**
   * Sub-step of item 0: 0 slot list, 1 name entry, 2 two-choice screen, 5 track carousel, 6 option
   * screen; phases 3 and 4 draw nothing. While it is 1, onKeyPressed passes every key to nameInput
   * and does nothing else.
   */
  public static int phase = 0;

  /**
   * The value 10 is set only while menuIndex is 0, either from the key handler or when a phase-0
   * slide-out ends with exitRequested set.
   */
  public static int state = 0;

  /**
   * Copied from GameAssets when the instance is built. It is declared above the fields whose
   * initializers use it, which Java requires for simple-name references.
   */
  private int screenWidth = GameAssets.screenWidth;

  private int screenHeight = GameAssets.screenHeight;

  /**
   * Countdown for the arrow nudge in phase 5, cycling from 12 down to 0. Entering an item sets it
   * to 0.
   */
  private int frame = 0;

  /**
   * Horizontal slide offset of the item content. A slide-in lowers it to screenWidth>>2 (44 on a
   * 176-wide screen). A slide-out raises it to screenWidth, and reaching screenWidth is what ends
   * a slide-out.
   */
  private int scrollX = 0;

  /**
   * X position of the sliding title text, and in item 4 of the left half of the layout. It rises
   * to 10 on slide-in (to w>>2 in item 4) and falls on slide-out.
   */
  private int scrollY = 0;

  /**
   * Y of text 22 in phase 2. Every assignment sets it together with option2Y, as a swapped pair of
   * the same two row values.
   */
  private int option1Y = 0;

  /**
   * Y of text 26 in phase 2, and also the record of which phase-2 choice is highlighted. At
   * (h>>1)+20 a confirm starts a race; at (h>>1)+50 it opens the track carousel. It is static, so
   * it keeps its value until the constructor resets it to (h>>1)+20.
   */
  private static int option2Y = 0;

  /**
   * Used only by phase-3 key handling. The -4 and -3 keys swap tabY and tabAltY between
   * (h>>1)+(h>>5) and (h>>1)+(h>>2).
   */
  private int tabY = 0;

  private int tabAltY = 0;

  /**
   * X of the phase-2 highlight image, relative to scrollX. The initial (w>>2)+(w>>4), which is 55
   * on a 176-wide screen, lines it up with careerImage. The -4 key sets it to -5, which lines it
   * up with optionImage.
   */
  private int optionOffsetX = (screenWidth >> 2) + (screenWidth >> 4);

  /**
   * 0 slides the current content in and 2 slides it out. Item 4 also uses 1, which its draw branch
   * treats like 2. Draw code resets it to 0 when a slide-out completes, so the next content slides
   * in.
   */
  private static int slideDirection = 0;

  /**
   * Decides what a completed slide-out does in phases 2 and 5: 0 moves forward and 1 goes back.
   * Key handlers set it together with slideDirection 2.
   */
  private static int slideOutcome = 0;

  /**
   * Pending carousel step in phase 5: 1 from the -4 key, 2 from the -3 key, 0 when none is
   * pending. The next drawn frame applies one step and clears it, so each press moves exactly one
   * track.
   */
  private int trackShift = 0;

  /**
   * Carousel offset: 0 or a negative multiple of (w>>2)+(w>>4), down to -(w-(w>>4)). On a 176-wide
   * screen the four tracks give 0, -55, -110 and -165.
   */
  public static int trackOffsetX = 0;

  /**
   * Highlight row in the confirm panel. (h>>1)-(h>>4)-1 marks the upper choice and (h>>1)+(h>>4)-1
   * the lower one; the confirm key compares against the lower value.
   */
  private static int highlightY = 0;

  /**
   * 0 while the upper phase-6 option is highlighted and 1 for the lower one. It is added to the
   * text id so the highlight frame is sized to the highlighted text.
   */
  public static int imageVariant = 0;

  /**
   * Pending vibration choice in item 1. It reaches MainMIDlet.vibrateEnabled only when the choice
   * is confirmed.
   */
  private boolean vibrationOn = true;

  /**
   * Row selected in item 1: false for the music row, true for the vibration row. Down sets it, up
   * clears it, and a finished slide-out resets it to false.
   */
  private boolean subMenuOpen = false;

  /**
   * Set true when phase 2 starts a race and false when phase 2 opens the carousel instead.
   */
  public static boolean inRace;

  /**
   * Pointer x. In item 0 it must equal (w>>2)-13 for a saved slot to load. In item 4,
   * (w>>2)+(w>>3) is the quit choice and (w>>1)+(w>>2)-3 is the choice that returns to the main
   * list.
   */
  private int cursorX = (screenWidth >> 2) - 13;

  /**
   * Pointer y in the slot list. With base (h>>2)+(h>>4)+(h>>5), base+23 points at the new-entry
   * row and base+39 at the saved slots. On a 208-high screen these are 94 and 110, and the pointer
   * starts on the slots.
   */
  private int cursorY = (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 23 + 16;

  /**
   * Static and not cleared by release, so it is loaded once and reused by later instances.
   */
  public static Image backgroundImage = null;

  private Image startImage = null;

  private Image barImage = null;

  private Image loadImage = null;

  private Image optionImage = null;

  private Image careerImage = null;

  private Image mudTrackImage = null;

  private Image rallyImage = null;

  private Image f1Image = null;

  private Image streetImage = null;

  private Image optionTransImage = null;

  private Image pointerImage = null;

  private Image arrowImage = null;

  private Image lockImage = null;

  private Image transitionImage = null;

  /**
   * Replaced with a fresh KeyPadInput each time phase 1 starts, so earlier typing is discarded.
   */
  private KeyPadInput nameInput;

  /**
   * Holds the same array object as GameAssets.playerNames, so shifting or replacing entries here
   * changes the shared names too. Indices 0 to 3 are used.
   */
  private byte[][] playerNames;

  /**
   * Written by several key handlers but read only in the back key's phase-0 test.
   */
  private int scrollTarget = 0;

  /**
   * Set by the back key in phases 0 and 6. The slide-out completions of those phases check it
   * first and go back instead of forward.
   */
  public static boolean exitRequested;

  /**
   * Y of the phase-6 highlight frame: (h>>1)-(h>>3)+1 for the upper option and (h>>1)+(h>>3)+1 for
   * the lower one. The race-entry logic compares against the upper value.
   */
  public static int itemY = 0;

  /**
   * Unlock level derived from the current slot's flag. Flags below 2, negatives included, give 0;
   * 2 and 3 give 2; 4 and 5 give 4; anything higher gives 6. The carousel locks and the phase-5
   * entry test read it.
   */
  public static int trackGroup = 0;

  /**
   * Used only to pick the race screen when phase 2 starts a race.
   */
  private Random random = null;

  /**
   * Last value drawn from random in phase 2. The constructor resets it to 0, and it keeps its old
   * value when the slot flag is not positive.
   */
  static int randomChoice = 0;

  /**
   * Loads the images and computes row positions from the screen size. Static fields such as state,
   * phase and menuIndex are not reset here, so a new instance resumes where the last one stopped.
   */
  public GameScreen() {
    randomChoice = 0;
    nameInput = new KeyPadInput();
    playerNames = GameAssets.playerNames;
    random = new Random();

    // All loads share one try. An exception skips every load after it and is swallowed, so those
    // image fields stay null.
    try {
      // Only the first construction loads the background; later instances reuse the static copy.
      if (backgroundImage == null) {
        // A 176x208 screen uses the file unscaled. Any other size gets a copy scaled to the full
        // screen.
        if ((GameAssets.screenWidth == 176) && (GameAssets.screenHeight == 208)) {
          backgroundImage = Image.createImage("/2D/7s_background.png");
        } else {
          backgroundImage = GameAssets.scaleImage(Image.createImage("/2D/7s_background.png"), GameAssets.screenWidth, GameAssets.screenHeight);
        }
      }

      startImage = Image.createImage("/2D/7s_start.png");
      optionTransImage = Image.createImage("/2D/7s_optiontran.png");
      barImage = Image.createImage("/2D/7s_imgbar.png");
      loadImage = Image.createImage("/2D/7s_loadimg.png");
      pointerImage = Image.createImage("/2D/7s_pointer.png");
      arrowImage = Image.createImage("/2D/7s_arrow.png");
      lockImage = Image.createImage("/2D/7s_lock.png");
      optionImage = Image.createImage("/2D/7s_optionimg.png");
      careerImage = Image.createImage("/2D/7s_careeimg.png");
      mudTrackImage = Image.createImage("/2D/7s_mudtrack.png");
      rallyImage = Image.createImage("/2D/7s_rally.png");
      f1Image = Image.createImage("/2D/7s_F1.png");
      streetImage = Image.createImage("/2D/7s_street.png");
      transitionImage = Image.createImage("/2D/7s_trans.png");
    } catch (Exception ex) {
    }

    // On a 208-high screen these give tabY 156, tabAltY 110, highlightY 90 (upper panel choice),
    // option1Y 154 and option2Y 124. So phase 2 starts with the race choice highlighted.
    tabY = (screenHeight >> 1) + (screenHeight >> 2);
    tabAltY = (screenHeight >> 1) + (screenHeight >> 5);
    highlightY = (screenHeight >> 1) - (screenHeight >> 4) - 1;
    option1Y = (screenHeight >> 1) + 50;
    option2Y = (screenHeight >> 1) + 20;

    // itemY is reset to the upper phase-6 option only when trackGroup is 0. Otherwise the static
    // value from earlier use is kept.
    if (trackGroup == 0) {
      itemY = (screenHeight >> 1) - (screenHeight >> 3) + 1;
    }

    // Every slot flag is overwritten with 7 on each construction. So trackGroup resolves to 6 and
    // all four carousel tracks show unlocked, until a new name sets its slot's flag to 0.
    for (int i = 0; i < GameAssets.slotFlags.length; i++) {
      GameAssets.slotFlags[i] = 7;
    }
  }

  /**
   * Maps one key press to state changes. Most branches only arm a slide; the draw methods finish
   * the transition once the slide ends.
   */
  public final void onKeyPressed(int keyCode) {
    if (phase == 1) {
      // handleKey returning true ends name entry. Any other key in phase 1 goes only to nameInput.
      if (nameInput.handleKey(keyCode)) {
        // Shifts the saved names and flags down one slot and drops slot 3. The loop runs from the
        // top so each entry is copied before it is overwritten: [3]=[2], then [2]=[1], then
        // [1]=[0].
        for (int i = 3; i > 0; i--) {
          playerNames[i] = playerNames[(i - 1)];
          GameAssets.slotFlags[i] = GameAssets.slotFlags[(i - 1)];
        }

        // The new name takes slot 0 with flag 0 and becomes the current slot. All four names are
        // then saved at once.
        playerNames[0] = nameInput.getBuffer();
        GameAssets.slotFlags[0] = 0;
        GameAssets.currentSlot = 0;
        GameAssets.recordStore.saveAll(playerNames);

        // Slot 0's flag was just set to 0, so this mapping always yields trackGroup 0 here.
        if (GameAssets.slotFlags[GameAssets.currentSlot] >= 2) {
          if ((GameAssets.slotFlags[GameAssets.currentSlot] == 2) || (GameAssets.slotFlags[GameAssets.currentSlot] == 3)) {
            trackGroup = 2;
          } else {
            if ((GameAssets.slotFlags[GameAssets.currentSlot] == 4) || (GameAssets.slotFlags[GameAssets.currentSlot] == 5)) {
              trackGroup = 4;
            } else {
              trackGroup = 6;
            }
          }
        } else {
          trackGroup = 0;
        }

        // Name entry goes straight to phase 2 without a slide, and the return skips the switch
        // below.
        phase = 2;
        return;
      }
    } else {
      switch (keyCode) {
      // The -22 and -7 codes share the confirm behaviour.
      case -22:
      case -7:
        // On the main list, item 0 first opens the confirm panel instead of the item, and the
        // panel check below ends the press there.
        if ((state == 0) && (menuIndex == 0) && (!SegmentDisplay.panelOpen)) {
          SegmentDisplay.panelOpen = true;
          state = 10;
        } else {
          if ((state == 10) && (menuIndex == 0) && (SegmentDisplay.panelOpen)) {
            // The lower panel choice closes the panel and hands over to screen 5. The upper choice
            // returns to state 0 with the panel closed, and the switch below then enters item 0 in
            // the same press.
            if (highlightY == (screenHeight >> 1) + (screenHeight >> 4) - 1) {
              SegmentDisplay.panelOpen = false;
              GameView.requestScreen(5);
              highlightY = (screenHeight >> 1) + (screenHeight >> 4) - 1;
            } else {
              state = 0;
              SegmentDisplay.panelOpen = false;
            }

          }

        }

        // Stops here whenever the panel is open, including when it was opened just above.
        if (SegmentDisplay.panelOpen) {
          return;
        }

        switch (state) {
        case 0:
          // Entering an item starts a slide-in from the right edge (scrollX = screenWidth) and
          // places the pointer for that item.
          exitRequested = false;
          state = 1;
          slideDirection = 0;
          scrollX = screenWidth;
          scrollY = 0;
          frame = 0;

          // Item 0 needs the slot-loading x. Every other item gets (w>>2)+(w>>3), which item 4
          // treats as the quit choice.
          if (menuIndex == 0) {
            cursorX = (screenWidth >> 2) - 13;
          } else {
            cursorX = (screenWidth >> 2) + (screenWidth >> 3);
          }

          break;
        case 1:
          if (menuIndex == 0) {
            if (phase == 0) {
              // The phase-0 slide-out starts from w>>2. On a 176-wide screen scrollX goes 44, 54 …
              // 184 and first passes the screenWidth test on the 15th frame. drawPlayMenu then
              // chooses between a new name, a saved slot or the panel.
              scrollX = screenWidth >> 2;
              scrollTarget = (screenHeight >> 1) + 2;
              // The press is dropped only when the pointer is neither on the new-entry row nor at
              // the slot x. Entering item 0 sets cursorX to (w>>2)-13, so from there the confirm
              // always proceeds.
              if ((cursorY != (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 23) && (cursorX != (screenWidth >> 2) - 13)) {
                return;
              }

              slideDirection = 2;
              slideOutcome = 0;
            } else {
              if (phase == 1) {
                slideOutcome = 0;
                slideDirection = 2;
              } else {
                // In phase 5 the forward slide-out is armed here, and drawPlayMenu accepts the
                // shown track only if it is unlocked.
                if (phase == 5) {
                  exitRequested = false;
                  slideOutcome = 0;
                  slideDirection = 2;
                } else {
                  if (phase == 6) {
                    slideDirection = 2;
                    slideOutcome = 0;
                  } else {
                    if (phase == 3) {
                      scrollX = screenWidth >> 2;
                      slideDirection = 2;
                      slideOutcome = 0;
                      if (tabY == (screenHeight >> 1) + (screenHeight >> 2)) {
                        slideDirection = 2;
                        slideOutcome = 0;
                      }

                      if (tabAltY == (screenHeight >> 1) + (screenHeight >> 2)) {
                        scrollTarget = (screenHeight >> 1) + (screenHeight >> 3) - ((screenHeight >> 5) + 1);
                        slideDirection = 2;
                        slideOutcome = 0;
                      }
                    } else {
                      // In phase 2, option2Y tells which choice is highlighted. Both values arm a
                      // forward slide-out, and the draw code reads option2Y again to pick a race
                      // or the carousel.
                      if (option2Y == (screenHeight >> 1) + 20) {
                        if (phase == 2) {
                          scrollX = screenWidth >> 2;
                          slideDirection = 2;
                          slideOutcome = 0;
                          tabY = (screenHeight >> 1) + (screenHeight >> 2);
                          tabAltY = (screenHeight >> 1) + (screenHeight >> 5);
                        }
                      } else if (option2Y == (screenHeight >> 1) + 50) {
                        slideDirection = 2;
                        slideOutcome = 0;
                      }
                    }
                  }
                }
              }
            }

          } else {
            // In item 4, a pointer at (w>>2)+(w>>3) quits the application at once. A pointer at
            // the right-hand position slides the screen back to the main list instead.
            if (menuIndex == 4) {
              if (cursorX == (screenWidth >> 2) + (screenWidth >> 3))
                GameView.midlet.quit();
              else if (cursorX >= (screenWidth >> 1) + (screenWidth >> 2) - 3) {
                // slideDirection 1 takes item 4's slide-out branch. scrollY goes 0, -10, -20, -30,
                // and the fourth frame returns to state 0. The pointer moves to the item-0 x, so
                // during the slide neither pointer test matches.
                slideDirection = 1;

                if (screenWidth > 200)
                  scrollX = 45;
                else {
                  scrollX = 15;
                }

                scrollY = 0;
                frame = 0;
                cursorX = (screenWidth >> 2) - 13;
              }
            } else if (menuIndex == 1) {
              // Applies the pending music choice. Music starts only when musicOffSelected is false
              // and it is not playing, and stops only when musicOffSelected is true and it is
              // playing; otherwise nothing changes. The single & evaluates both sides, with the
              // same result as &&.
              if (!subMenuOpen) {
                if (!SplashScreen.musicOffSelected & !MusicPlayer.enabled) {
                  MusicPlayer.enabled = true;
                  GameAssets.sound.start();
                  SplashScreen.musicTurnedOn = true;
                } else if ((SplashScreen.musicOffSelected & MusicPlayer.enabled)) {
                  GameAssets.sound.stop();
                  MusicPlayer.enabled = false;
                  SplashScreen.musicTurnedOn = false;
                }
              } else if (vibrationOn) {
                MainMIDlet.vibrateEnabled = true;

                MainMIDlet.vibrate();
              } else {
                MainMIDlet.vibrateEnabled = false;
              }
            }
          }
        }
        break;
      case -6:
        // With the panel open, -6 closes it, zeroes SegmentDisplay's animation fields and returns
        // to the main list.
        if ((state == 10) && (menuIndex == 0) && (SegmentDisplay.panelOpen)) {
          SegmentDisplay.panelOpen = false;
          SegmentDisplay.animPos = 0;
          SegmentDisplay.animOffset = 0;
          SegmentDisplay.state = 0;
          state = 0;
        }

        // Backing out of the slot list opens the confirm panel instead. state becomes 10, so the
        // state==1 block below is skipped.
        if ((state == 1) && (phase == 0) && (menuIndex == 0) && (!SegmentDisplay.panelOpen)) {
          SegmentDisplay.panelOpen = true;
          state = 10;
        }

        // Any other back press inside an item starts a slide-out from w>>2 with outcome 1. Items 2
        // and 3 have no slide animation, so they return to the main list at once.
        if (state == 1) {
          if ((phase == 0) || (phase == 6) || (state == 10)) {
            exitRequested = true;
          }

          scrollX = screenWidth >> 2;
          slideDirection = 2;
          slideOutcome = 1;

          if ((menuIndex == 2) || (menuIndex == 3)) {
            state = 0;
          }
        }

        // This chain tests only phase, not state. In phase 0, a scrollTarget at or above (h>>1)+2,
        // which a phase-0 confirm sets, is lowered to (h>>1)+(h>>4), and the x offset restarts at
        // 15 (45 on screens wider than 200).
        if ((phase == 0) && (scrollTarget >= (screenHeight >> 1) + 2)) {
          scrollTarget = (screenHeight >> 1) + (screenHeight >> 4);

          if (screenWidth > 200)
            scrollX = 45;
          else {
            scrollX = 15;
          }

          scrollY = 0;
        } else if (phase == 1) {
          // Name entry is left at once, without a slide.
          phase = 0;
        } else if (phase == 2) {
          scrollX = screenWidth >> 2;
          slideDirection = 2;
          slideOutcome = 1;
        } else if (phase == 3) {
          scrollX = screenWidth >> 2;
          slideDirection = 2;
          slideOutcome = 1;
        } else if (phase == 4) {
          slideDirection = 2;
        } else if (phase == 10) {
          slideDirection = 2;
        } else if (phase == 5) {
          slideDirection = 2;
          slideOutcome = 1;
        } else if (phase == 6) {
          // Backing out of phase 6 swaps the phase-2 rows so option2Y marks the carousel choice.
          // exitRequested, set above, makes the completed slide return to phase 5.
          option2Y = (screenHeight >> 1) + 50;
          option1Y = (screenHeight >> 1) + 20;
          slideDirection = 2;
          slideOutcome = 1;
        } else if (phase == 7) {
          slideDirection = 2;
          slideOutcome = 1;
        } else if (phase == 8) {
          slideDirection = 2;
          slideOutcome = 1;
        } else {
          phase = 0;
        }
      // No break comes before these labels, so the back key continues here and stops at the break.
      // -5 and the 5 key themselves do nothing.
      case -5:
      case Canvas.KEY_NUM5:
        break;
      case -4:
        // -4 and -3 both flip the pending value on the selected item-1 row, so either key toggles
        // it.
        if ((state == 1) && (menuIndex == 1)) {
          if (!subMenuOpen) {
            if (SplashScreen.musicOffSelected)
              SplashScreen.musicOffSelected = false;
            else {
              SplashScreen.musicOffSelected = true;
            }
          } else if (vibrationOn)
            vibrationOn = false;
          else {
            vibrationOn = true;
          }
        }
        // Moves the item-4 pointer to the right-hand choice. This test does not look at state.
        if (menuIndex == 4) {
          cursorX = (screenWidth >> 1) + (screenWidth >> 2) - 3;
        }

        if (state != 0) {
          // In phase 2, -4 moves the highlight onto optionImage (offset -5) and sets option2Y to
          // (h>>1)+50, so a confirm opens the carousel.
          if (phase == 2) {
            option2Y = (screenHeight >> 1) + 50;
            option1Y = (screenHeight >> 1) + 20;
            optionOffsetX = -5;
          } else if (phase == 3) {
            tabY = (screenHeight >> 1) + (screenHeight >> 5);
            tabAltY = (screenHeight >> 1) + (screenHeight >> 2);
          } else if (phase == 6) {
            option1Y = (screenHeight >> 1) + (screenHeight >> 5);
            option2Y = (screenHeight >> 1) + (screenHeight >> 2) + (screenHeight >> 5);
          } else if (phase == 5) {
            // Phase 5 only records the step here; the draw code applies it on the next frame.
            trackShift = 1;
          }
        }
        break;
      case -3:
        if ((state == 1) && (menuIndex == 1))
          if (!subMenuOpen) {
            if (SplashScreen.musicOffSelected)
              SplashScreen.musicOffSelected = false;
            else {
              SplashScreen.musicOffSelected = true;
            }
          } else if (vibrationOn)
            vibrationOn = false;
          else {
            vibrationOn = true;
          }
        // Moves the item-4 pointer to the quit choice.
        if (menuIndex == 4) {
          cursorX = (screenWidth >> 2) + (screenWidth >> 3);
        }

        if (state != 0) {
          // In phase 2, -3 moves the highlight back onto careerImage and sets option2Y to
          // (h>>1)+20, so a confirm starts a race.
          if (phase == 2) {
            option1Y = (screenHeight >> 1) + 50;
            option2Y = (screenHeight >> 1) + 20;
            optionOffsetX = (screenWidth >> 2) + (screenWidth >> 4);
          } else if (phase == 3) {
            tabY = (screenHeight >> 1) + (screenHeight >> 2);
            tabAltY = (screenHeight >> 1) + (screenHeight >> 5);
          } else if (phase == 6) {
            option1Y = (screenHeight >> 1) + (screenHeight >> 2) + (screenHeight >> 5);
            option2Y = (screenHeight >> 1) + (screenHeight >> 5);
          } else if (phase == 5) {
            trackShift = 2;
          }
        }
        break;
      case -2:
      case Canvas.KEY_NUM8:
        // Down selects the lower panel choice while the panel is shown, and moves the main-list
        // row with wrap-around otherwise.
        if (state == 10) {
          highlightY = (screenHeight >> 1) + (screenHeight >> 4) - 1;
        } else if (state == 0) {
          menuIndex += 1;
          if (menuIndex > 4)
            menuIndex = 0;
        } else {
          // Down in item 1 moves to the vibration row.
          if (menuIndex == 1) {
            subMenuOpen = true;
          }

          if ((phase == 0) && (state != 10)) {
            // From the new-entry row, the first down only moves the pointer to the slot list;
            // later presses step the slot highlight.
            if (cursorY == (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 23) {
              cursorY = (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 23 + 16;
            } else {
              // In phase 0, moving down steps through the four saved slots. slotHighlightY is the
              // highlight's pixel offset in units of h>>4 and highlightedSlot is the slot index,
              // and both wrap after the fourth slot (3 * (h>>4)).
              GameAssets.slotHighlightY += (screenHeight >> 4);
              if (GameAssets.slotHighlightY > 3 * (screenHeight >> 4)) {
                GameAssets.slotHighlightY = 0;
              }

              GameAssets.highlightedSlot += 1;
              if (GameAssets.highlightedSlot > 3)
                GameAssets.highlightedSlot = 0;
            }
          }
          else if (phase == 8) {
            scrollTarget = 25 * (screenHeight >> 5) + 6;
          } else if (phase == 6) {
            // Highlights the lower phase-6 option, 52 px below the upper one on a 208-high screen
            // (twice h>>3).
            itemY = (screenHeight >> 1) + (screenHeight >> 3) + 1;

            imageVariant = 1;
          }
        }
        break;
      case -1:
      case Canvas.KEY_NUM2:
        // Up selects the upper panel choice while the panel is shown. On the main list it moves
        // the row up, wrapping from 0 to 4.
        if (state == 10) {
          highlightY = (screenHeight >> 1) - (screenHeight >> 4) - 1;
        }
        if (state == 0) {
          menuIndex -= 1;
          if (menuIndex < 0)
            menuIndex = 4;
        } else {
          if (menuIndex == 1) {
            subMenuOpen = false;
          }

          // Up from anywhere in the slot list jumps to the new-entry row. The slot highlight keeps
          // its place, so the next down press only moves the pointer back.
          if ((phase == 0) && (state != 10)) {
            cursorY = (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 23;
          }
          else if (phase == 8) {
            scrollTarget = 23 * (screenHeight >> 5) + 8;
          } else if (phase == 6) {
            // Moves the highlight back to the upper phase-6 option.
            itemY = (screenHeight >> 1) - (screenHeight >> 3) + 1;

            imageVariant = 0;
          } else if (phase == 6) {
            slideDirection = 2;
            slideOutcome = 0;
          }
        }
        break;
      default:
        break;
      }
    }
  }

  public final void onKeyReleased(int keyCode) {
  }

  /**
   * During name entry, repeats advance nameInput's timer by the base class's frameDelta; all other
   * repeats are ignored.
   */
  public final void onKeyRepeated(int keyCode) {
    if (phase == 1)
      nameInput.advanceTimer(frameDelta);
  }

  public final void draw3D() {
  }

  /**
   * Draws one frame: the background, strips and animation common to all states, then the content
   * of the current state. The draw branches also move the animations forward, so the frame rate
   * sets the slide speed.
   */
  public final void draw2D() {
    graphics.drawImage(backgroundImage, 0, 0, 0);
    menu.drawStrips();

    // Text 86 is right-aligned 2 px from the right edge and 17 px above the bottom. It is left out
    // during name entry and in items 2 and 3.
    if ((state == 1) || (state == 10)) {
      if ((phase != 1) && (menuIndex != 2) && (menuIndex != 3)) {
        font.drawLine(86, screenWidth - font.measureLine(86) - 2, screenHeight - 17);
      }
    } else if (state == 0) {
      font.drawLine(86, screenWidth - font.measureLine(86) - 2, screenHeight - 17);
    }

    menu.drawAnimation();

    switch (state) {
    case 0:
      // The five bars step down by h>>3 from (h>>2)+(h>>4): 65, 91, 117, 143 and 169 on a 208-high
      // screen. transitionImage is drawn over the bar of the selected row.
      for (int i = 0; i < 5; i++) {
        graphics.drawImage(startImage, screenWidth >> 4, (screenHeight >> 2) + (screenHeight >> 4) + i * (screenHeight >> 3), 0);
      }
      graphics.drawImage(transitionImage, screenWidth >> 4, (screenHeight >> 2) + (screenHeight >> 4) + menuIndex * (screenHeight >> 3), 0);

      // Texts 113 to 117 are centred on x=(w>>4)+50 by subtracting half their width. That is 61 on
      // a 176-wide screen, so a 40 px text starts at 41.
      for (int i = 0; i < 5; i++) {
        font.drawLine(113 + i, (screenWidth >> 4) + 50 - (font.measureLine(113 + i) >> 1), (screenHeight >> 2) + (screenHeight >> 4) + i * (screenHeight >> 3) + 2);
      }

      break;
    case 1:
      font.drawLine(118, 6, screenHeight - 17);
      switch (menuIndex) {
      // Settings rows: music at y h>>1 and vibration at (h>>1)+(h>>3)-(h>>5)-3, which are 104 and
      // 121 on a 208-high screen. The rounded frame follows subMenuOpen.
      case 1:
        graphics.setColor(16777215);

        if (!subMenuOpen) {
          graphics.drawRoundRect(scrollX + (screenWidth >> 5) - 3, (screenHeight >> 1) - 1, font.measureLine(56) + 2, 17, 10, 10);
        } else {
          graphics.drawRoundRect(scrollX + (screenWidth >> 5) - 3,
            (screenHeight >> 1) + (screenHeight >> 3) - ((screenHeight >> 5) + 3) + 1,
            font.measureLine(57) + 5, 17, 10, 10);
        }

        if (screenHeight > 210) {
          font.drawLine(16, scrollY, (screenHeight >> 2) - 6);
        } else {
          font.drawLine(16, scrollY, (screenHeight >> 2) - 4);
        }

        font.drawLine(56, scrollX + (screenWidth >> 5), screenHeight >> 1);
        font.drawLine(57, scrollX + (screenWidth >> 5), (screenHeight >> 1) + (screenHeight >> 3) - ((screenHeight >> 5) + 3));

        if (!subMenuOpen) {
          // Text 58 is shown while musicOffSelected is false and 59 while it is true. The
          // vibration row uses 58 for on and 59 for off.
          if (!SplashScreen.musicOffSelected)
            font.drawLine(58, scrollX + (screenWidth >> 1), screenHeight >> 1);
          else {
            font.drawLine(59, scrollX + (screenWidth >> 1), screenHeight >> 1);
          }

          graphics.drawImage(arrowImage, scrollX + (screenWidth >> 1) - (screenWidth >> 4), (screenHeight >> 1) + 3, 0);
          graphics.drawRegion(arrowImage, 0, 0, 12, 11, Sprite.TRANS_MIRROR, scrollX + (screenWidth >> 1) + (screenWidth >> 3), (screenHeight >> 1) + 3, 0);
        } else {
          if (!vibrationOn)
            font.drawLine(59, scrollX + (screenWidth >> 1), (screenHeight >> 1) + (screenHeight >> 3) - ((screenHeight >> 5) + 3));
          else {
            font.drawLine(58, scrollX + (screenWidth >> 1), (screenHeight >> 1) + (screenHeight >> 3) - ((screenHeight >> 5) + 3));
          }

          graphics.drawImage(arrowImage, scrollX + (screenWidth >> 1) - (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 3) - ((screenHeight >> 5) + 3) + 3, 0);
          graphics.drawRegion(arrowImage, 0, 0, 12, 11, Sprite.TRANS_MIRROR, scrollX + (screenWidth >> 1) + (screenWidth >> 3), (screenHeight >> 1) + (screenHeight >> 3) - ((screenHeight >> 5) + 3) + 3, 0);
        }

        // On slide-out, scrollY falls 5 per frame and wraps past -95. When scrollX reaches
        // screenWidth, the pending music choice is matched to the player: if musicTurnedOn and
        // MusicPlayer.enabled are both false it becomes off, if both are true it becomes on, and a
        // mixed pair leaves it unchanged.
        if (slideDirection == 2) {
          if (scrollY <= -95)
            scrollY = 0;
          else {
            scrollY -= 5;
          }
          if (scrollX >= screenWidth) {
            if ((!SplashScreen.musicTurnedOn) && (!MusicPlayer.enabled))
              SplashScreen.musicOffSelected = true;
            else if ((SplashScreen.musicTurnedOn & MusicPlayer.enabled)) {
              SplashScreen.musicOffSelected = false;
            }

            subMenuOpen = false;
            scrollX = screenWidth;
            state = 0;
            slideDirection = 0;
            return;
          }
          scrollX += 10;
        } else {
          if (scrollY >= 10)
            scrollY = 10;
          else {
            scrollY += 5;
          }
          if (scrollX <= screenWidth >> 2) {
            scrollX = screenWidth >> 2;
          } else {
            scrollX -= 10;
          }
        }
        break;
      case 0:
        drawPlayMenu();
        break;
      // Items 2 and 3 are title plus text only, with no animation.
      case 2:
        if (screenHeight > 210)
          font.drawLine(89, 10, (screenHeight >> 2) - 6);
        else {
          font.drawLine(89, 10, (screenHeight >> 2) - 4);
        }

        font.drawWrappedLine(87, 0, (screenHeight >> 2) + 5);
        break;
      case 3:
        if (screenHeight > 210)
          font.drawLine(90, 10, (screenHeight >> 2) - 6);
        else {
          font.drawLine(90, 10, (screenHeight >> 2) - 4);
        }

        font.drawWrappedLine(88, 25, (screenHeight >> 2) + (screenHeight >> 4));
        break;
      // Two lines grow toward the middle, one from the left edge to scrollY+60 and one from the
      // right edge to scrollX+60, so the two halves meet as both offsets settle.
      case 4:
        graphics.setColor(16777215);

        if (screenHeight > 210) {
          font.drawLine(91, 10, (screenHeight >> 2) - 6);
        } else {
          font.drawLine(91, 10, (screenHeight >> 2) - 4);
        }

        graphics.drawLine(0, (screenHeight >> 1) - (screenHeight >> 4), scrollY + 60, (screenHeight >> 1) - (screenHeight >> 4));
        graphics.drawLine(screenWidth, (screenHeight >> 1) - (screenHeight >> 4), scrollX + 60, (screenHeight >> 1) - (screenHeight >> 4));

        if ((screenWidth > 200) && (screenWidth < 300)) {
          font.drawLine(36, scrollY - ((screenWidth >> 2) - 10), (screenHeight >> 1) - 15);
          font.drawLine(39, scrollX + (screenWidth >> 4), screenHeight >> 1);
        } else if (screenWidth < 200) {
          font.drawLine(36, scrollY - ((screenWidth >> 2) - (screenWidth >> 5) + 2), screenHeight >> 1);
          font.drawLine(39, scrollX + ((screenWidth >> 2) + (screenWidth >> 4) - 2), screenHeight >> 1);
        } else if (screenWidth > 300) {
          font.drawLine(36, scrollY - (screenWidth >> 4) + 1, screenHeight >> 1);
          font.drawLine(39, scrollX + (screenWidth >> 2) - 1, screenHeight >> 1);
        }

        graphics.drawImage(loadImage, scrollY - ((screenWidth >> 5) + 3), (screenHeight >> 1) + (screenHeight >> 4) + 5, 0);
        graphics.drawImage(loadImage, scrollX + ((screenWidth >> 2) + (screenWidth >> 4) + 5), (screenHeight >> 1) + (screenHeight >> 4) + 5, 0);

        font.drawLine(17, scrollY - 2, (screenHeight >> 1) + (screenHeight >> 4) + 1);
        font.drawLine(18, scrollX + ((screenWidth >> 2) + (screenWidth >> 3) - 10), (screenHeight >> 1) + (screenHeight >> 4) + 1);
        graphics.drawLine(0, (screenHeight >> 1) + (screenHeight >> 2) - (screenHeight >> 4), scrollY + 60, (screenHeight >> 1) + (screenHeight >> 2) - (screenHeight >> 4));
        graphics.drawLine(screenWidth, (screenHeight >> 1) + (screenHeight >> 2) - (screenHeight >> 4), scrollX + 60, (screenHeight >> 1) + (screenHeight >> 2) - (screenHeight >> 4));

        // Screens 300 px or wider draw the pointer 20 px further left.
        if (screenWidth < 300)
          graphics.drawImage(pointerImage, cursorX, (screenHeight >> 1) + (screenHeight >> 4) + 10, 0);
        else {
          graphics.drawImage(pointerImage, cursorX - 20, (screenHeight >> 1) + (screenHeight >> 4) + 10, 0);
        }

        // On slide-in, scrollY rises by 10 and scrollX falls by 20, both to w>>2. Any other
        // slideDirection slides out and returns to the main list once scrollY reaches -30.
        if (slideDirection == 0) {
          if (scrollY >= screenWidth >> 2)
            scrollY = screenWidth >> 2;
          else {
            scrollY += 10;
          }
          if (scrollX <= screenWidth >> 2)
            scrollX = screenWidth >> 2;
          else
            scrollX -= 20;
        }
        else {
          if (scrollY <= -30) {
            scrollY = 0;
            state = 0;
          } else {
            scrollY -= 10;
          }
          if (scrollX >= screenWidth)
            scrollX = screenWidth;
          else {
            scrollX += 10;
          }
        }
      }
      break;
    case 10:
      // The panel is laid out around text 103: each bar starts 10 px left of where that text
      // starts.
      font.drawLine(118, 6, screenHeight - 17);
      if (screenHeight > 210) {
        font.drawLine(113, 10, (screenHeight >> 2) - 6);
      } else {
        font.drawLine(113, 10, (screenHeight >> 2) - 4);
      }
      // The confirm panel builds each 80x21 bar from two copies of the same strip, one mirrored
      // (Sprite.TRANS_MIRROR), placed 60 pixels apart.
      graphics.drawRegion(startImage, 0, 0, 80, 21, 0, (screenWidth >> 1) - (font.measureLine(103) >> 1) - 10, (screenHeight >> 1) - (screenHeight >> 4), 0);
      graphics.drawRegion(startImage, 0, 0, 80, 21, Sprite.TRANS_MIRROR, (screenWidth >> 1) - (font.measureLine(103) >> 1) - 10 + 60, (screenHeight >> 1) - (screenHeight >> 4), 0);
      graphics.drawRegion(startImage, 0, 0, 80, 21, 0, (screenWidth >> 1) - (font.measureLine(103) >> 1) - 10, (screenHeight >> 1) + (screenHeight >> 4), 0);
      graphics.drawRegion(startImage, 0, 0, 80, 21, Sprite.TRANS_MIRROR, (screenWidth >> 1) - (font.measureLine(103) >> 1) - 10 + 60, (screenHeight >> 1) + (screenHeight >> 4), 0);

      // The highlight sits one pixel above the bar it marks: on a 208-high screen the upper bar is
      // at 91 and highlightY is 90.
      graphics.drawRegion(transitionImage, 0, 0, 80, 21, 0, (screenWidth >> 1) - (font.measureLine(103) >> 1) - 10, highlightY, 0);
      graphics.drawRegion(transitionImage, 0, 0, 80, 21, Sprite.TRANS_MIRROR, (screenWidth >> 1) - (font.measureLine(103) >> 1) - 10 + 60, highlightY, 0);

      font.drawLine(103, (screenWidth >> 1) - (font.measureLine(103) >> 1), (screenHeight >> 1) - (screenHeight >> 4));
      font.drawLine(102, (screenWidth >> 1) - (font.measureLine(102) >> 1) + 2, (screenHeight >> 1) + (screenHeight >> 4));
      break;
    default:
      break;
    }
  }

  /**
   * Draws item 0's current phase and finishes its slides. A completed slide-out changes phase,
   * opens the panel state or hands over to another screen.
   */
  private void drawPlayMenu()
  {
    menu.drawAnimation();

    // While the panel is open, only the shared parts are drawn and no slide advances.
    if (SegmentDisplay.panelOpen) {
      return;
    }

    switch (phase) {
    case 0:
      if (screenHeight > 210) {
        font.drawLine(19, scrollY, (screenHeight >> 2) - 6);
      } else {
        font.drawLine(19, scrollY, (screenHeight >> 2) - 4);
      }
      graphics.setColor(100, 0, 0);
      // Slot-list frame: on a 176-wide screen a box at scrollX-5, 99 wide and (h>>1)+2 high. The
      // tab under text 0 is an underline plus an edge rising 15 px over 8 px.
      graphics.drawRect(scrollX + (screenWidth >> 2) - 44 - (screenWidth >> 5), (screenHeight >> 2) + (screenHeight >> 4) + 3, 88 + (screenWidth >> 4), (screenHeight >> 1) + 2);
      font.drawLine(0, scrollX + (screenWidth >> 2) - 44 - (screenWidth >> 5) + 2, (screenHeight >> 2) + (screenHeight >> 4) + 2);
      graphics.drawLine(scrollX + (screenWidth >> 2) - 44 - (screenWidth >> 5), (screenHeight >> 2) + (screenHeight >> 4) + 18,
        scrollX + (screenWidth >> 2) - 44 - (screenWidth >> 5) + font.measureLine(0), (screenHeight >> 2) + (screenHeight >> 4) + 18);

      graphics.drawLine(scrollX + (screenWidth >> 2) - 44 - (screenWidth >> 5) + font.measureLine(0), (screenHeight >> 2) + (screenHeight >> 4) + 18,
        scrollX + (screenWidth >> 2) - 44 - (screenWidth >> 5) + font.measureLine(0) + 8, (screenHeight >> 2) + (screenHeight >> 4) + 3);

      // Row for the new-entry choice (text 1), then a grey header bar (text 2) above the slot
      // names.
      graphics.drawImage(barImage, scrollX + (screenWidth >> 2) - 44, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 18, 0);
      font.drawLine(1, scrollX + (screenWidth >> 2) - 44 + 10, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 16);

      graphics.setColor(6710886);
      graphics.fillRect(scrollX + (screenWidth >> 2) - 44, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 18 + 16, 89, 11);
      font.drawLine(2, scrollX + (screenWidth >> 2) - 34, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 18 + 13);

      graphics.setColor(22341);
      // The highlight is as wide as the highlighted name plus 4 px. Its y is 4 more than that
      // name's text y, and it moves by h>>4 with slotHighlightY.
      graphics.fillRect(scrollX + (screenWidth >> 2) - 44, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 48 + GameAssets.slotHighlightY, font.measureBytes(playerNames[GameAssets.highlightedSlot], playerNames[GameAssets.highlightedSlot].length) + 4, 9);
      graphics.fillRect(scrollX + (screenWidth >> 2) + 39, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 18 + 27, 6, 5);
      graphics.fillRect(scrollX + (screenWidth >> 2) + 39, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 44 + 3 * (screenHeight >> 4) + (screenHeight >> 5) + 5, 6, 5);

      // Names are drawn at the four slot rows, h>>4 apart: 115, 128, 141 and 154 on a 208-high
      // screen.
      for (int i = 0; i < 4; i++) {
        font.drawBytes(playerNames[i], scrollX + (screenWidth >> 2) - 44 + 2, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 44 + i * (screenHeight >> 4), playerNames[i].length);
      }

      graphics.setColor(6710886);
      // Two grey lines form a scroll track with a square at each end. The thumb drawn next moves
      // with slotHighlightY.
      graphics.drawLine(scrollX + (screenWidth >> 2) + 40, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 18 + 32, scrollX + (screenWidth >> 2) + 40, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 44 + 3 * (screenHeight >> 4) + (screenHeight >> 5) + 5);
      graphics.drawLine(scrollX + (screenWidth >> 2) + 44, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 18 + 32, scrollX + (screenWidth >> 2) + 44, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 44 + 3 * (screenHeight >> 4) + (screenHeight >> 5) + 5);
      graphics.setColor(65520);
      graphics.fillRect(scrollX + (screenWidth >> 2) + 39, (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 50 + GameAssets.slotHighlightY, 5, 9);

      // The pointer's y stays fixed at cursorY; only its x follows scrollX.
      graphics.drawImage(pointerImage, scrollX + (screenWidth >> 2) + 5, cursorY, 0);

      if (slideDirection == 2) {
        if (scrollY <= -95)
          scrollY = 0;
        else {
          scrollY -= 5;
        }
        // When the slide ends, the order of tests decides the result. A back request goes to the
        // panel state first; otherwise the new-entry row starts name entry; otherwise a pointer at
        // (w>>2)-13 loads the highlighted slot. If none matches, phase 0 slides back in.
        if (scrollX >= screenWidth) {
          scrollX = screenWidth;

          if (exitRequested) {
            state = 10;
            SegmentDisplay.panelOpen = false;

            exitRequested = false;
          } else if (cursorY == (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5) + 23) {
            // Name entry starts with slot 0 highlighted and an empty input. The key handler later
            // writes the new name into slot 0.
            GameAssets.slotHighlightY = 0;
            GameAssets.highlightedSlot = 0;
            nameInput = new KeyPadInput();
            phase = 1;
          } else if (cursorX == (screenWidth >> 2) - 13) {
            // Loading copies the highlighted index into currentSlot and derives trackGroup from
            // that slot's flag.
            GameAssets.currentSlot = (byte)GameAssets.highlightedSlot;
            if (GameAssets.slotFlags[GameAssets.currentSlot] >= 2) {
              if ((GameAssets.slotFlags[GameAssets.currentSlot] == 2) || (GameAssets.slotFlags[GameAssets.currentSlot] == 3)) {
                trackGroup = 2;
              } else {
                if ((GameAssets.slotFlags[GameAssets.currentSlot] == 4) || (GameAssets.slotFlags[GameAssets.currentSlot] == 5)) {
                  trackGroup = 4;
                } else {
                  trackGroup = 6;
                }

              }
            }
            else {
              trackGroup = 0;
            }

            if (itemY == (screenHeight >> 1) + (screenHeight >> 3) + 1)
              itemY = (screenHeight >> 1) + (screenHeight >> 3) + 1;
            phase = 2;
            // Phase 2 opens with option2Y at (h>>1)+20, the race choice.
            option1Y = (screenHeight >> 1) + 50;
            option2Y = (screenHeight >> 1) + 20;
          }
          // Cleared so the next phase slides in from scrollX = screenWidth.
          slideDirection = 0;
        } else {
          scrollX += 10;
        }
      }
      else {
        if (scrollY >= 10)
          scrollY = 10;
        else {
          scrollY += 5;
        }
        if (scrollX <= screenWidth >> 2)
          scrollX = screenWidth >> 2;
        else
          scrollX -= 10;
      }
      break;
    case 1:
      // The typed text is drawn at (w>>2)+2, (h>>1)-(h>>4)+17, inside the grey box drawn below;
      // that is 108 on a 208-high screen.
      nameInput.drawText((screenWidth >> 2) + 2, (screenHeight >> 1) - ((screenHeight >> 4) - 17));

      if (screenHeight > 210) {
        font.drawLine(20, scrollY, (screenHeight >> 2) - 6);
      } else {
        font.drawLine(20, scrollY, (screenHeight >> 2) - 4);
      }
      graphics.setColor(0, 255, 255);
      graphics.drawRect((screenWidth >> 3) + 14, (screenHeight >> 1) - (screenHeight >> 4), screenWidth - ((screenWidth >> 3) + (screenWidth >> 2)), (screenHeight >> 3) + 10);
      font.drawLine(23, (screenWidth >> 3) + 16, (screenHeight >> 1) - ((screenHeight >> 4) + 3));
      graphics.drawLine((screenWidth >> 3) + 14, (screenHeight >> 1) - ((screenHeight >> 4) - 13), (screenWidth >> 3) + 14 + font.measureLine(23), (screenHeight >> 1) - ((screenHeight >> 4) - 13));
      graphics.drawLine((screenWidth >> 3) + 14 + font.measureLine(23), (screenHeight >> 1) - ((screenHeight >> 4) - 13), (screenWidth >> 3) + 19 + font.measureLine(23), (screenHeight >> 1) - (screenHeight >> 4));

      graphics.setColor(6710886);
      graphics.drawRect(screenWidth >> 2, (screenHeight >> 1) - ((screenHeight >> 4) - 17), screenWidth >> 1, (screenHeight >> 4) + 2);

      graphics.drawImage(loadImage, (screenWidth >> 1) - 21, (screenHeight >> 1) + (screenHeight >> 3) + 1, 0);
      font.drawLine(6, (screenWidth >> 1) - 9, (screenHeight >> 1) + (screenHeight >> 3) - 2);
      font.drawLine(92, screenWidth - font.measureLine(92) - 5, screenHeight - 17);

      // A completed slide-out here goes to phase 2.
      if (slideDirection == 2) {
        if (scrollY <= -95)
          scrollY = 0;
        else {
          scrollY -= 5;
        }
        if (scrollX >= screenWidth) {
          scrollX = screenWidth;
          phase = 2;
          slideDirection = 0;
        } else {
          scrollX += 10;
        }
      }
      else {
        if (scrollY >= 10)
          scrollY = 10;
        else {
          scrollY += 5;
        }
        if (scrollX <= screenWidth >> 2)
          scrollX = screenWidth >> 2;
        else
          scrollX -= 10;
      }
      break;
    case 2:
      if (screenHeight > 210)
        font.drawLine(21, scrollY, (screenHeight >> 2) - 6);
      else {
        font.drawLine(21, scrollY, (screenHeight >> 2) - 4);
      }

      graphics.setColor(0, 255, 255);
      graphics.drawRect(scrollX + (screenWidth >> 5), (screenHeight >> 2) + (screenHeight >> 4) + 8, (screenWidth >> 1) + (screenWidth >> 3) + 15, screenHeight >> 3);
      font.drawLine(24, scrollX + (screenWidth >> 5) + 1, (screenHeight >> 2) + (screenHeight >> 4) + 5);
      graphics.drawLine(scrollX + (screenWidth >> 5), (screenHeight >> 2) + (screenHeight >> 4) + 21, scrollX + font.measureLine(24) + 8, (screenHeight >> 2) + (screenHeight >> 4) + 21);
      graphics.drawLine(scrollX + font.measureLine(24) + 8, (screenHeight >> 2) + (screenHeight >> 4) + 21, scrollX + font.measureLine(24) + 17, (screenHeight >> 2) + (screenHeight >> 4) + 10);

      font.drawLine(5, scrollX + (screenWidth >> 5) + 1, (screenHeight >> 2) + (screenHeight >> 3) + 4);
      graphics.setColor(6710886);
      graphics.drawRect(scrollX + (screenWidth >> 5) + font.measureLine(5) + 2, (screenHeight >> 2) + (screenHeight >> 3) + 7, (screenWidth >> 2) - (screenWidth >> 6) + 2, 11);
      // highlightedSlot equals currentSlot on both ways into phase 2, so the name shown is the
      // slot just loaded or created.
      font.drawBytes(playerNames[GameAssets.highlightedSlot], scrollX + (screenWidth >> 5) + font.measureLine(5) + 4, (screenHeight >> 2) + (screenHeight >> 3) + 4, playerNames[GameAssets.highlightedSlot].length);

      graphics.drawImage(optionImage, scrollX - 5, (screenHeight >> 1) + (screenHeight >> 5), 0);
      graphics.drawImage(careerImage, scrollX + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 5), 0);
      graphics.drawImage(optionTransImage, scrollX + optionOffsetX, (screenHeight >> 1) + (screenHeight >> 5), 0);
      font.drawLine(22, scrollX - (screenWidth >> 4) - 15, option1Y);
      font.drawLine(26, scrollX + (screenWidth >> 2) + (screenWidth >> 5), option2Y);

      if (slideDirection == 2) {
        if (scrollY <= -95)
          scrollY = 0;
        else {
          scrollY -= 5;
        }
        if (scrollX >= screenWidth) {
          scrollX = screenWidth;

          // On a forward result, option2Y at or below (h>>1)+20 starts a race, and up to (h>>1)+50
          // opens the carousel.
          if (slideOutcome == 0) {
            if (option2Y <= (screenHeight >> 1) + 20) {
              // nextInt needs a positive bound, hence the test. With flag 7 it returns 0 to 6; 2
              // or 3, two of the seven values, send the race to screen 3 and the rest to screen 2.
              // A flag of 0 or less keeps the previous randomChoice.
              if (GameAssets.slotFlags[GameAssets.currentSlot] > 0)
                randomChoice = random.nextInt(GameAssets.slotFlags[GameAssets.currentSlot]);
              if ((randomChoice == 2) || (randomChoice == 3) || (randomChoice == 7))
                GameView.requestScreen(3);
              else
                GameView.requestScreen(2);
              inRace = true;
            } else if (option2Y <= (screenHeight >> 1) + 50) {
              inRace = false;
              phase = 5;
            }
          }
          else {
            // Going back returns to the slot list and clears upperOption and exitRequested.
            phase = 0;
            upperOption = false;
            exitRequested = false;
          }
          slideDirection = 0;
        } else {
          scrollX += 10;
        }
      }
      else {
        if (scrollY >= 10)
          scrollY = 10;
        else {
          scrollY += 5;
        }
        if (scrollX <= screenWidth >> 2)
          scrollX = screenWidth >> 2;
        else
          scrollX -= 10;
      }
      break;
    case 3:
    // Phases 3 and 4 draw nothing and finish no slide here.
    case 4:
      break;
    case 5:
      // Track carousel: four track images (w>>2)+(w>>4) apart, shifted by trackOffsetX, with lock
      // images over the locked ones.
      if (screenHeight > 210)
        font.drawLine(26, scrollY, (screenHeight >> 2) - 6);
      else {
        font.drawLine(26, scrollY, (screenHeight >> 2) - 4);
      }
      graphics.setColor(0, 255, 255);
      graphics.drawRect(scrollX - ((screenWidth >> 2) - 5), (screenHeight >> 2) + (screenHeight >> 3) - 10, (screenWidth >> 1) + (screenWidth >> 2) + 3, (screenHeight >> 3) + 8);
      font.drawLine(24, scrollX - ((screenWidth >> 2) - 7), (screenHeight >> 2) + (screenHeight >> 3) - 11);
      graphics.drawLine(scrollX - ((screenWidth >> 2) - 5), (screenHeight >> 2) + (screenHeight >> 3) + 3, scrollX + font.measureLine(24) - (screenWidth >> 3), (screenHeight >> 2) + (screenHeight >> 3) + 3);
      graphics.drawLine(scrollX + font.measureLine(24) - (screenWidth >> 3), (screenHeight >> 2) + (screenHeight >> 3) + 3, scrollX + 10 + font.measureLine(24) - (screenWidth >> 3), (screenHeight >> 2) + (screenHeight >> 3) - 10);

      font.drawLine(5, scrollX - ((screenWidth >> 2) - 7), (screenHeight >> 2) + (screenHeight >> 3) + 5);
      graphics.setColor(6710886);
      graphics.drawRect(scrollX + 38, (screenHeight >> 1) - ((screenHeight >> 3) - 4), (screenWidth >> 2) + (screenWidth >> 4), 15);
      font.drawBytes(playerNames[GameAssets.highlightedSlot], scrollX + 41, (screenHeight >> 1) - ((screenHeight >> 3) - 3), playerNames[GameAssets.highlightedSlot].length);
      graphics.drawImage(arrowImage, (screenWidth >> 1) - (screenWidth >> 3) - 7, (screenHeight >> 1) + (screenHeight >> 3) + 7, 0);
      graphics.drawRegion(arrowImage, 0, 0, 12, 11, Sprite.TRANS_MIRROR, (screenWidth >> 1) + ((screenWidth >> 3) + 4), (screenHeight >> 1) + (screenHeight >> 3) + 7, 0);

      // frame counts down from 12 to 0 and restarts, a 13-frame cycle. For the five frames from 12
      // to 8, a second copy of each arrow is drawn; on a 176-wide screen each copy sits 2 px left
      // of its arrow.
      if (frame >= 8) {
        graphics.drawRegion(arrowImage, 0, 0, 12, 11, Sprite.TRANS_ROT180, (screenWidth >> 1) + (screenWidth >> 3) + (screenWidth >> 6), (screenHeight >> 1) + (screenHeight >> 3) + 7, 0);
        graphics.drawImage(arrowImage, (screenWidth >> 1) - (screenWidth >> 3) - 9, (screenHeight >> 1) + (screenHeight >> 3) + 7, 0);
      }

      if (frame <= 0)
        frame = 12;
      else {
        frame -= 1;
      }
      // On a 176-wide screen the tracks sit at x 75, 130, 184 and 242 plus trackOffsetX. Each step
      // of 55 brings the next track close to 75 (130-55=75, 184-110=74, 242-165=77).
      graphics.drawImage(mudTrackImage, (screenWidth >> 1) + trackOffsetX - ((screenWidth >> 4) + 2), (screenHeight >> 1) + (screenHeight >> 3) + 2, 0);
      graphics.drawImage(rallyImage, (screenWidth >> 1) + trackOffsetX + ((screenWidth >> 2) - 2), (screenHeight >> 1) + (screenHeight >> 3) + 2, 0);
      graphics.drawImage(f1Image, (screenWidth >> 1) + trackOffsetX + ((screenWidth >> 1) + (screenWidth >> 4) - 3), (screenHeight >> 1) + (screenHeight >> 3) + 2, 0);
      graphics.drawImage(streetImage, (screenWidth >> 1) + trackOffsetX + (screenWidth - (screenWidth >> 3)), (screenHeight >> 1) + (screenHeight >> 3) + 2, 0);
      font.drawLine(40, (screenWidth >> 1) + trackOffsetX - ((screenWidth >> 4) - 2), (screenHeight >> 1) + (screenHeight >> 2) - 3);
      font.drawLine(41, (screenWidth >> 1) + trackOffsetX + ((screenWidth >> 2) - 10), (screenHeight >> 1) + (screenHeight >> 2) - 3);
      font.drawLine(42, (screenWidth >> 1) + trackOffsetX + ((screenWidth >> 1) + (screenWidth >> 4) + 10), (screenHeight >> 1) + (screenHeight >> 2) - 3);
      font.drawLine(43, (screenWidth >> 1) + trackOffsetX + (screenWidth - (screenWidth >> 3) - 3) - 15, (screenHeight >> 1) + (screenHeight >> 2) - 3);

      // With the fourth-track test below, group 0 leaves only the first track open, group 2 the
      // first two, group 4 the first three and group 6 all four.
      switch (trackGroup) {
      case 0:
      case 1:
        graphics.drawImage(lockImage, (screenWidth >> 1) + trackOffsetX + ((screenWidth >> 2) - 2), (screenHeight >> 1) + (screenHeight >> 3) + 2, 0);
        graphics.drawImage(lockImage, (screenWidth >> 1) + trackOffsetX + ((screenWidth >> 1) + (screenWidth >> 4) - 3), (screenHeight >> 1) + (screenHeight >> 3) + 2, 0);
        break;
      case 2:
      case 3:
        graphics.drawImage(lockImage, (screenWidth >> 1) + trackOffsetX + ((screenWidth >> 1) + (screenWidth >> 4) - 3), (screenHeight >> 1) + (screenHeight >> 3) + 2, 0);
        break;
      case 4:
      case 5:
      }

      // the street track stays locked for groups 0 to 5 only
      if ((trackGroup >= 0) && (trackGroup <= 5)) {
        graphics.drawImage(lockImage, (screenWidth >> 1) + trackOffsetX + (screenWidth - (screenWidth >> 3)), (screenHeight >> 1) + (screenHeight >> 3) + 2, 0);
      }

      // Left moves wrap from -(w-(w>>4)) back to 0, and right moves wrap from 0 to that minimum.
      // With w=176 the cycle is 0, -55, -110, -165, 0.
      if (trackShift == 1) {
        if (trackOffsetX > -(screenWidth - (screenWidth >> 4))) {
          trackOffsetX -= (screenWidth >> 2) + (screenWidth >> 4);
          trackShift = 0;
        } else if (trackOffsetX == -(screenWidth - (screenWidth >> 4))) {
          trackOffsetX = 0;
          trackShift = 0;
        }

      }
      else if (trackShift == 2) {
        if (trackOffsetX < 0) {
          trackOffsetX += (screenWidth >> 2) + (screenWidth >> 4);
          trackShift = 0;
        } else if (trackOffsetX == 0) {
          trackOffsetX = -(screenWidth - (screenWidth >> 4));
          trackShift = 0;
        }

      }

      if (slideDirection == 2) {
        if (scrollY <= -95)
          scrollY = 0;
        else {
          scrollY -= 5;
        }
        if (scrollX >= screenWidth) {
          scrollX = screenWidth;

          slideDirection = 0;
          // Goes forward only when the shown track is open for the group. Each bound lies between
          // two steps: for example -(2*(w>>2)+(w>>4)) = -99 admits 0 and -55 but not -110. On a
          // locked track phase stays 5, and since slideDirection is already 0 the carousel slides
          // back in.
          if (slideOutcome == 0) {
            option1Y = (screenHeight >> 1) + (screenHeight >> 2) + (screenHeight >> 5);
            option2Y = (screenHeight >> 1) + (screenHeight >> 5);
            switch (trackGroup) {
            case 0:
            case 1:
              if (trackOffsetX == 0) {
                phase = 6;
              }
              break;
            case 2:
            case 3:
              if ((trackOffsetX <= 0) && (trackOffsetX > -(2 * (screenWidth >> 2) + (screenWidth >> 4))))
                phase = 6;
              break;
            case 4:
            case 5:
              if ((trackOffsetX <= 0) && (trackOffsetX > -(3 * (screenWidth >> 2) + (screenWidth >> 4))))
                phase = 6;
              break;
            case 6:
            case 7:
              if ((trackOffsetX <= 0) && (trackOffsetX > -(4 * (screenWidth >> 2) + (screenWidth >> 4))))
                phase = 6;
              break;
            }
          }
          else {
            // Going back resets the carousel to the first track, returns to phase 2 and recomputes
            // trackGroup from the slot flag.
            trackOffsetX = 0;
            phase = 2;
            exitRequested = false;

            if (GameAssets.slotFlags[GameAssets.currentSlot] >= 2) {
              if ((GameAssets.slotFlags[GameAssets.currentSlot] == 2) || (GameAssets.slotFlags[GameAssets.currentSlot] == 3)) {
                trackGroup = 2;
              } else {
                if ((GameAssets.slotFlags[GameAssets.currentSlot] == 4) || (GameAssets.slotFlags[GameAssets.currentSlot] == 5)) {
                  trackGroup = 4;
                } else {
                  trackGroup = 6;
                }

              }
            }
            else {
              trackGroup = 0;
            }
          }
        } else {
          scrollX += 10;
        }
      }
      else {
        if (scrollY >= 10)
          scrollY = 10;
        else {
          scrollY += 5;
        }
        if (scrollX <= screenWidth >> 2)
          scrollX = screenWidth >> 2;
        else
          scrollX -= 10;
      }
      break;
    case 6:
      // The track offset is mapped back to a header sprite. This only works when the offset sits
      // exactly on a step multiple; any other value leaves trackChoice at its previous value.
      if (trackOffsetX == 0)
        trackChoice = 67;
      else if (trackOffsetX == -((screenWidth >> 2) + (screenWidth >> 4))) {
        trackChoice = 68;
      } else if (trackOffsetX == -((screenWidth >> 1) + (screenWidth >> 3))) {
        trackChoice = 69;
      } else if (trackOffsetX == -(screenWidth - (screenWidth >> 4))) {
        trackChoice = 70;
      }

      if (screenHeight > 210) {
        font.drawLine(trackChoice, scrollY, (screenHeight >> 2) - 6);
      } else {
        font.drawLine(trackChoice, scrollY, (screenHeight >> 2) - 4);
      }
      // Each frame width measures the option text id plus imageVariant, that is, the text of the
      // highlighted option.
      if (trackChoice == 67) {
        graphics.setColor(16777215);
        graphics.drawRoundRect(scrollX + (screenWidth >> 3), itemY, font.measureLine(28 + imageVariant) + 2, 17, 10, 10);
        font.drawLine(28, scrollX + (screenWidth >> 3) + 2, (screenHeight >> 1) - (screenHeight >> 3));
        font.drawLine(29, scrollX + (screenWidth >> 3) + 2, (screenHeight >> 1) + (screenHeight >> 3));
      } else if (trackChoice == 68) {
        graphics.setColor(16777215);
        graphics.drawRoundRect(scrollX + (screenWidth >> 3), itemY, font.measureLine(71 + imageVariant) + 2, 17, 10, 10);
        font.drawLine(71, scrollX + (screenWidth >> 3) + 2, (screenHeight >> 1) - (screenHeight >> 3));
        font.drawLine(72, scrollX + (screenWidth >> 3) + 2, (screenHeight >> 1) + (screenHeight >> 3));
      } else if (trackChoice == 69) {
        graphics.setColor(16777215);
        graphics.drawRoundRect(scrollX + (screenWidth >> 3), itemY, font.measureLine(73 + imageVariant) + 2, 17, 10, 10);
        font.drawLine(73, scrollX + (screenWidth >> 3) + 2, (screenHeight >> 1) - (screenHeight >> 3));
        font.drawLine(74, scrollX + (screenWidth >> 3) + 2, (screenHeight >> 1) + (screenHeight >> 3));
      } else if (trackChoice == 70) {
        graphics.setColor(16777215);
        // For the fourth track the frame is drawn 11 px and the texts 10 px further left.
        graphics.drawRoundRect(scrollX + (screenWidth >> 3) - 11, itemY, font.measureLine(75 + imageVariant) + 2, 17, 10, 10);
        font.drawLine(75, scrollX + (screenWidth >> 3) - 10, (screenHeight >> 1) - (screenHeight >> 3));
        font.drawLine(76, scrollX + (screenWidth >> 3) - 10, (screenHeight >> 1) + (screenHeight >> 3));
      }

      // A lock goes over the lower option depending on the slot flag: flag 0 on the first track, 2
      // on the second, 4 on the third and fourth, 6 on the fourth. For flags 4 and 6 the open
      // range draws it at y -50, above the screen; other flags draw none.
      switch (GameAssets.slotFlags[GameAssets.currentSlot]) {
      case 0:
        if (trackOffsetX == 0)
          graphics.drawImage(lockImage, scrollX - (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 3), 0);
        break;
      case 2:
        if (trackOffsetX == -(1 * (screenWidth >> 2) + (screenWidth >> 4)))
          graphics.drawImage(lockImage, scrollX - (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 3), 0);
        break;
      case 4:
        if ((trackOffsetX <= 0) && (trackOffsetX > -(2 * (screenWidth >> 2) + (screenWidth >> 4)))) {
          graphics.drawImage(lockImage, scrollX - (screenWidth >> 4), -50, 0);
        } else {
          graphics.drawImage(lockImage, scrollX - (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 3), 0);
        }
        break;
      case 6:
        if ((trackOffsetX <= 0) && (trackOffsetX > -(3 * (screenWidth >> 2) + (screenWidth >> 4)))) {
          graphics.drawImage(lockImage, scrollX - (screenWidth >> 4), -50, 0);
        } else {
          graphics.drawImage(lockImage, scrollX - (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 3), 0);
        }
        break;
      }

      // Up and down arrows at the left edge, made by rotating the same 12x11 arrow region by 90
      // and 270 degrees.
      graphics.drawRegion(arrowImage, 0, 0, 12, 11, Sprite.TRANS_ROT90, 4, screenHeight >> 1, 0);
      graphics.drawRegion(arrowImage, 0, 0, 12, 11, Sprite.TRANS_ROT270, 4, (screenHeight >> 1) + (screenHeight >> 5) + 12, 0);

      if (slideDirection == 2) {
        // This slide-out moves scrollY by 10 per frame and wraps past -145.
        if (scrollY <= -145)
          scrollY = 0;
        else {
          scrollY -= 10;
        }
        if (scrollX >= screenWidth) {
          scrollX = screenWidth;

          slideDirection = 0;

          // A back request returns to the carousel with the upper option selected again.
          if (exitRequested) {
            exitRequested = false;
            itemY = (screenHeight >> 1) - (screenHeight >> 3) + 1;
            imageVariant = 0;
            phase = 5;
            return;
          }
          // When the top option is highlighted, upperOption is set. Some flag and track cases enter
          // the race only when upperOption is true, so the second option stays blocked where it is
          // locked.
          switch (GameAssets.slotFlags[GameAssets.currentSlot]) {
          // A flag outside 0 to 7 matches no case, so nothing starts, and with slideDirection
          // already 0 the screen slides back in.
          case 0:
            // When the bottom option is chosen, upperOption keeps its previous value here.
            if (itemY == (screenHeight >> 1) - (screenHeight >> 3) + 1)
              upperOption = true;
            if (upperOption) {
              // Every race start from phase 6 sets RaceScreen2.mode to 7 before requesting screen
              // 4.
              RaceScreen2.mode = 7;
              GameView.requestScreen(4);
            }
            return;
          // Odd flags lock neither option: upperOption follows the highlight and the race starts.
          case 1:
            if (itemY == (screenHeight >> 1) - (screenHeight >> 3) + 1)
              upperOption = true;
            else {
              upperOption = false;
            }
            RaceScreen2.mode = 7;
            GameView.requestScreen(4);
            break;
          case 2:
            // Flag 2: on the first track both options start a race; on the second only with
            // upperOption set, matching the lock drawn there. Any other offset starts nothing.
            if (trackOffsetX > -(1 * (screenWidth >> 2) + (screenWidth >> 4))) {
              if (itemY == (screenHeight >> 1) - (screenHeight >> 3) + 1)
                upperOption = true;
              else {
                upperOption = false;
              }
              RaceScreen2.mode = 7;
              GameView.requestScreen(4);
            } else if (trackOffsetX == -(1 * (screenWidth >> 2) + (screenWidth >> 4))) {
              if (itemY == (screenHeight >> 1) - (screenHeight >> 3) + 1)
                upperOption = true;
              if (upperOption) {
                RaceScreen2.mode = 7;
                GameView.requestScreen(4);
              }
            }
            return;
          case 3:
            if (itemY == (screenHeight >> 1) - (screenHeight >> 3) + 1)
              upperOption = true;
            else {
              upperOption = false;
            }
            RaceScreen2.mode = 7;
            GameView.requestScreen(4);
            break;
          case 4:
            // Flags 4 and 6 follow the flag-2 pattern with wider open ranges, ending at -99 and
            // -143 on a 176-wide screen.
            if ((trackOffsetX <= 0) && (trackOffsetX > -(2 * (screenWidth >> 2) + (screenWidth >> 4)))) {
              if (itemY == (screenHeight >> 1) - (screenHeight >> 3) + 1)
                upperOption = true;
              else {
                upperOption = false;
              }
              RaceScreen2.mode = 7;
              GameView.requestScreen(4);
            } else {
              if (itemY == (screenHeight >> 1) - (screenHeight >> 3) + 1)
                upperOption = true;
              if (upperOption) {
                RaceScreen2.mode = 7;
                GameView.requestScreen(4);
              }
            }
            return;
          case 5:
            if (itemY == (screenHeight >> 1) - (screenHeight >> 3) + 1)
              upperOption = true;
            else {
              upperOption = false;
            }
            RaceScreen2.mode = 7;
            GameView.requestScreen(4);
            break;
          case 6:
            if ((trackOffsetX <= 0) && (trackOffsetX > -(3 * (screenWidth >> 2) + (screenWidth >> 4)))) {
              if (itemY == (screenHeight >> 1) - (screenHeight >> 3) + 1)
                upperOption = true;
              else {
                upperOption = false;
              }
              RaceScreen2.mode = 7;
              GameView.requestScreen(4);
            } else {
              if (itemY == (screenHeight >> 1) - (screenHeight >> 3) + 1)
                upperOption = true;
              if (upperOption) {
                RaceScreen2.mode = 7;
                GameView.requestScreen(4);
              }
            }
            return;
          case 7:
            if (itemY == (screenHeight >> 1) - (screenHeight >> 3) + 1)
              upperOption = true;
            else {
              upperOption = false;
            }
            RaceScreen2.mode = 7;
            GameView.requestScreen(4);
          }
        }
        else {
          scrollX += 10;
        }
      }
      else {
        if (scrollY >= 10)
          scrollY = 10;
        else {
          scrollY += 5;
        }
        if (scrollX <= screenWidth >> 2)
          scrollX = screenWidth >> 2;
        else
          scrollX -= 10;
      }
      break;
    }
  }

  /**
   * Drops references to most per-instance images. The static backgroundImage is kept, so the next
   * constructor skips reloading it.
   */
  public final void release() {
    startImage = null;
    optionImage = null;
    careerImage = null;
    barImage = null;
    loadImage = null;
    mudTrackImage = null;
    rallyImage = null;
    f1Image = null;
    streetImage = null;
    optionTransImage = null;
    pointerImage = null;
    arrowImage = null;
    lockImage = null;
  }
}
