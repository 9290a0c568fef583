/*
 * Dialogue text state: init loads a run of lines and the layout, update advances scrolling, the
 * line index and any chained box each frame, and paint draws the current state. Lines come from
 * localized strings or from Game.dialogLines, where '#' lines carry a box position digit and a
 * speaker digit. A '#' line with a non-zero position makes Game.mainBubble hand lines to a second
 * box kept in nextBubble, and the two pass the waiting flag between them. headSprite, nextSprite
 * and pointerSprite are static, so all boxes share them, and each dialog-box init replaces them.
 */
import javax.microedition.lcdui.Graphics;

// With an anchor the text is shown in a bubble above that actor;
// without one it is shown in a dialog box with portrait sprites.
final class SpeechBubble
{
  private Actor anchor = null;
  private BitmapFont font = null;
  private SpeechBubble nextBubble = null;
  /**
   * Frames per automatic advance; zero means the dialog box waits for a key press, while an
   * anchored bubble falls back to 30.
   */
  private int delay = 0;
  private int timer = 0;
  /**
   * First wrapped line shown; it steps by 2 in anchored bubbles and by 3 in dialog boxes, matching
   * the visible line counts passed to drawWrapped.
   */
  private int scroll = 0;
  private boolean active = false;
  private int yOffset = 0;
  private int lastIndex;
  /**
   * Furthest line the conversation has reached, which can run ahead of index once lines have been
   * handed to the other box.
   */
  private int reachedIndex;
  private int index;
  private boolean useLocalized = false;


  /**
   * Result of font.wrap; update treats element 0 as the wrapped line count when deciding whether
   * more scrolling remains.
   */
  private short[] textLines = null;
  boolean ready = false;
  /**
   * Vertical shift of the dialog box: 0 for position digit '0', otherwise 135.
   */
  private int boxOffset;
  /**
   * Paint draws the head, name and text only while this is true; update clears it when the turn
   * passes to the other box.
   */
  private boolean waiting = true;
  /**
   * Set by jumpTo; the next update reloads the box at jumpTarget.
   */
  private boolean jumpPending = false;
  private int jumpTarget;
  static SpriteAnim headSprite = null;
  static SpriteAnim nextSprite = null;
  static SpriteAnim pointerSprite = null;

  static int maxWidth = 220;
  /**
   * Refreshed from Game.dialogTop at the start of every paint.
   */
  static int topOffset = 37;

  final void init(Actor _anchor, BitmapFont _font, boolean _useLocalized, int _firstIndex, int _lastIndex, int _delay)
  {
    clear();
    nextBubble = null;

    anchor = _anchor;
    font = _font;
    useLocalized = _useLocalized;

    reachedIndex = _firstIndex;
    index = _firstIndex;
    lastIndex = _lastIndex;

    // Negative delays are clamped to 0, which makes the box key-driven.
    if ( _delay <= 0 )
      delay = 0;
    else
      delay = _delay;

    timer = 0;
    scroll = 0;
    active = true;

    yOffset = -79;
    waiting = true;

    if ( anchor != null )
    {
      String mLongText = getText();

      font.measure(mLongText);
      // Bubble width is the measured text width plus 16 px, capped at 220; e.g. a 150 px line
      // gives 166, and wrapping uses 166 - 16 = 150.
      maxWidth = BitmapFont.getLastWidth() + 16;
      if (maxWidth > 220)
        maxWidth = 220;

      textLines = font.wrap(mLongText, maxWidth - 8 - 8, 0);

      if (delay == 0)
        delay = 30;
      yOffset = 0;
    }
    else
    {
      boxOffset = 0;
      jumpPending = false;

      // Replacing the static sprites here also resets the sprites the main box draws when a
      // chained box is initialized.
      headSprite = new SpriteAnim(Game.sprites[10], 0, 0);
      headSprite.setAnim(18, -1);

      nextSprite = new SpriteAnim(Game.sprites[8], 0, 0);
      nextSprite.setAnim(5, -1);

      pointerSprite = new SpriteAnim(Game.sprites[8], 0, 0);
      pointerSprite.setAnim(0, -1);

      // The sprites are created first so that the pointer animation getText picks for a '#' line
      // lands on the new pointerSprite.
      textLines = font.wrap(getText(), 218, 0);

      waiting = true;
      // Only key-driven boxes notify the handler; update calls onDialogClose under the same delay
      // == 0 condition.
      if (delay == 0)
      {
        if (Game.dialogHandler != null)
        {
          Game.dialogHandler.onDialogOpen();
        }
      }

      Game.playSound(41);
    }

    ready = true;
  }

  final void clear()
  {
    anchor = null;
    font = null;
    textLines = null;
    ready = false;
  }

  static void clearSprites() {
    headSprite = null;
    nextSprite = null;
    pointerSprite = null;
  }

  /**
   * For "#" lines this also sets boxOffset and the pointer animation, so every call re-applies
   * them. Such lines need at least three characters.
   */
  private String getText()
  {
    String mText;
    if (useLocalized) {
      mText = Game.getString(index);
    } else if (Game.dialogLines[index].startsWith("#")) {
      // "#" lines: char 1 selects the box position, char 2 the speaker
      if (Game.dialogLines[index].charAt(1) == '0')
      {
        boxOffset = 0;
      } else {
        boxOffset = 135;
      }
      if(pointerSprite != null)
		switch (Game.dialogLines[index].charAt(2)) {
	      case'0':
	        if (Game.player.flags[16] == 2) {
	          pointerSprite.setAnim(10, -1);
	        } else {
	          pointerSprite.setAnim(0, -1);
	        }
	        break;
	      case'2':
	    	  pointerSprite.setAnim(6, -1);
	        break;
	      case'1':
	    	  pointerSprite.setAnim(1, -1);
	        break;
	      case'3':
	      case'8':
	    	  pointerSprite.setAnim(2, -1);
	        break;
	      case'7':
	    	  pointerSprite.setAnim(6, -1);
	        break;
	      case'6':
	    	  pointerSprite.setAnim(8, -1);
	        break;
	      case'5':
	    	  pointerSprite.setAnim(3, -1);
	        break;
	      case'4':
	    	  pointerSprite.setAnim(7, -1);
	        break;
	      default:
	    	  pointerSprite.setAnim(4, -1);
	    }
      // The three header characters are dropped from the displayed text.
      mText = Game.dialogLines[index].substring(3);
    } else {
      mText = Game.dialogLines[index];
    }

    return mText;
  }

  final boolean isFinished()
  {
    // Reports whether this bubble advances on key presses (delay zero or below) rather than on its
    // timer.
    return delay <= 0;
  }

  private boolean isChainedBubble()
  {
	  // Requires Game.mainBubble to be set.
	  return this == Game.mainBubble.nextBubble;
  }

  private void jumpTo(int jumpIndex)
  {
    // Deactivates now; the next update sees jumpPending and restarts the box at jumpIndex with
    // scroll and timer reset.
    active = false;
    jumpPending = true;
    jumpTarget = jumpIndex;
  }

  private void stop()
  {
    // Deactivating without a jump makes the next update clear a main box and tear down its chain,
    // or leave a chained box idle.
    active = false;
    jumpPending = false;
  }

  final void paint() {

	  topOffset = Game.dialogTop;

	if (!ready) {
		return;
	}
	// The chained box is painted first, so this box draws over it.
	if (nextBubble != null) {
		nextBubble.paint();
	}
	if (anchor != null) {
		// Centred 34 px left of the actor, then clamped to the 320 px screen; e.g. width 166 at
		// screenX 60 gives -83 + 60 - 34 = -57, clamped to 0.
		int boxX = -maxWidth / 2 + anchor.screenX - 34;

		if (boxX < 0) {
			boxX = 0;
		} else if (boxX + maxWidth > 320) {
			boxX = 320 - maxWidth;
		}

		// Subtraction binds tighter than the shift, so this adds (bounds[1] - bounds[3]) >> 8.
		int boxY = anchor.screenY + (anchor.bounds[1] - anchor.bounds[3] >> 8) - 35;
		boxY = Engine.clampY(anchor.screenY, boxY) - 10;

		// 220 is at least maxWidth (capped at 220), which lets update's timing check pass once the
		// bubble has been painted.
		yOffset = 220;
		if (!active) {
			clear();
			return;
		}

		Engine.setColor(0xFFFFFFFF);
		Engine.fillRoundRect(boxX, boxY, maxWidth, 35, 20, 15);
		Engine.setColor(0);
		Engine.drawRoundRect(boxX, boxY, maxWidth, 35, 20, 15);

		String mLongText = "\\1" + getText();
		// Rewrapped every frame so that the lines match the current index.
		textLines = font.wrap(mLongText, maxWidth - 8 - 8, 0);

		font.setPalette(0);
		font.drawWrapped(Engine.graphics, mLongText, textLines, boxX + maxWidth / 2,
				boxY + 17, scroll, 2, Graphics.HCENTER | Graphics.VCENTER);
	} else {
		yOffset = 25;

		String mLongText = "\\0" + getText();
		textLines = font.wrap(mLongText, 193, 0);
		
		if (boxOffset == 0) {
			headSprite.setPosition(160, yOffset + 27 + topOffset);
			pointerSprite.setPosition(29, yOffset + 4 + topOffset);
		} else {
			headSprite.setPosition(160, 27 + 25 + boxOffset - yOffset);
			pointerSprite.setPosition(29, 4 + 25 + boxOffset - yOffset);
		}
		if (waiting) {
			headSprite.paint();
		}

		// While another box has the turn, the pointer is held on frame 0 and not drawn.
		if (!waiting) {
			pointerSprite.setFrame(0);
		}
		if (waiting) {
			pointerSprite.paint();
		}

		font.setPalette(0);
		Engine.graphics.setColor(0xFFFFFF);

		// Reads char 2 unconditionally, so this path expects a '#'-style line; speaker digit '3',
		// for example, selects string 294.
		int speakerId = Game.dialogLines[index].charAt(2) - '0';
		String mName = Game.getString(291 + speakerId);
		font.measure(mName);
		font.setPalette(1);

		if (waiting) {
			if (boxOffset == 0) {
				Engine.fillRect(Engine.graphics, 81, yOffset + 9 + topOffset - BitmapFont.getLineHeight() + 4, BitmapFont.getLastWidth() + 4,
						BitmapFont.getLineHeight() - 4);

				font.drawString(Engine.graphics, mName, 83, yOffset + 9 + topOffset + 2, Graphics.LEFT | Graphics.BOTTOM);
				Engine.fillRect(Engine.graphics, 83, yOffset + 9 + topOffset, 200, 1);
			} else {
				Engine.fillRect(Engine.graphics, 81, 25 + 9 + boxOffset - yOffset - BitmapFont.getLineHeight() + 4,
						BitmapFont.getLastWidth() + 4, BitmapFont.getLineHeight() - 4);
				
				font.drawString(Engine.graphics, mName, 83, 25 + 9 + boxOffset - yOffset + 2,
						Graphics.LEFT | Graphics.BOTTOM);
				Engine.fillRect(Engine.graphics, 83, 25 + 9 + boxOffset - yOffset, 200, 1);
			}
			if (yOffset < 25) {
				return;
			}

			font.setPalette(0);

			if (boxOffset == 0) {
				font.drawWrapped(Engine.graphics, "\\0" + getText(), textLines, 89, 44 + topOffset + 15, scroll, 3, Graphics.LEFT | Graphics.VCENTER);
			} else {
				font.drawWrapped(Engine.graphics, "\\0" + getText(), textLines, 89, 44 + boxOffset - 11, scroll, 3, Graphics.LEFT | Graphics.VCENTER);
			}
		}

		// The next-page arrow shows only for key-driven boxes that have the turn.
		if ((delay <= 0) && (waiting)) {
			if (boxOffset == 0)
				nextSprite.setPosition(269, 27 + topOffset);
			else {
				nextSprite.setPosition(269, 27 + boxOffset - yOffset);
			}
			nextSprite.paint();
		}
	}
  }

  final void update()
  {
    if (!ready) {
      return;
    }
    // Player state 19 ends the whole dialog at once.
    if (Game.player.state == 19)
    {
    	Game.endDialog();
      return;
    }
    if (nextBubble != null) {
      nextBubble.update();
    }
    // A box without the turn and without a pending jump takes the turn back once its chained box
    // stops waiting; otherwise, while active, it idles this frame.
    if ((!waiting) && (!jumpPending)) {
      if ((nextBubble != null) && (!nextBubble.waiting)) {
        waiting = true;
      } else if (active) {
        return;
      }
    }

    if (this.anchor != null)
    {
      // For an active bubble this passes only after paint has set yOffset to 220, so timing starts
      // after the first paint.
      if (((!active) || (yOffset >= maxWidth)) && ((active) || (yOffset <= 0)))
      {
        timer += 1;
        if (timer > delay) {
          timer = delay;
        }

        if (timer == delay)
        {
          // With 5 wrapped lines scroll goes 0, 2, 4; at 4, 6 < 5 fails and the next index is
          // loaded.
          if (scroll + 2 < textLines[0])
          {
            scroll += 2;
            timer = 0;
          }
          else if (index < lastIndex)
          {
            index += 1;
            scroll = 0;
            timer = 0;
            textLines = font.wrap(getText(), maxWidth - 8 - 8, 0);
          }
          else
          {
            active = false;
          }
        }
      }
    }
    else
    {
      headSprite.update(Engine.frameTime);
      pointerSprite.update(Engine.frameTime);
      nextSprite.update(Engine.frameTime);

      if (!active) {
        // A pending jump restarts the box at the target line in place of closing it.
        if (jumpPending) {
          yOffset = 0;
          active = true;
          index = jumpTarget;
          jumpPending = false;
          scroll = 0;
          timer = 0;

        }
        else if (!isChainedBubble()) {
          clear();
          if (nextBubble != null)
            nextBubble.clear();
          nextBubble = null;

          if ((delay == 0) && 
            (Game.dialogHandler != null)) {
            Game.dialogHandler.onDialogClose();
          }

        }

        return;
      }

      timer += 1;
      if (timer > delay) {
        timer = delay;
      }

      // Timed boxes advance when the timer saturates, key-driven ones on the key mask.
      if (((delay > 0) && (timer == delay)) || (
        (delay <= 0) && (Game.isKeyPressed(16416)))) {
    	  Game.playSound(22);

        if (scroll + 3 < textLines[0]) {
          scroll += 3;
          timer = 0;
        }
        else if ((index < lastIndex) && (reachedIndex < lastIndex)) {
          // reachedIndex first catches up with index so that it never lags the line shown.
          if (reachedIndex < index)
            reachedIndex = index;
          reachedIndex += 1;
          if (isChainedBubble()) {
            // A chained box keeps lines whose position digit is non-zero and advances in place.
            if ((Game.dialogLines[reachedIndex].startsWith("#")) && 
              (Game.dialogLines[reachedIndex].charAt(1) != '0')) {
              index += 1;
              scroll = 0;
              timer = 0;
              textLines = font.wrap(getText(), 218, 0);
              return;
            }

            // Any other line returns the turn to the main box, which jumps when the speaker digit
            // differs from its current line and otherwise resets to the new line in place.
            waiting = false;
            Game.mainBubble.waiting = true;

            if (Game.dialogLines[reachedIndex].charAt(2) != Game.dialogLines[Game.mainBubble.index].charAt(2)) {
              Game.mainBubble.jumpTo(reachedIndex);
            } else {
              Game.mainBubble.index = reachedIndex;
              Game.mainBubble.scroll = 0;
              Game.mainBubble.timer = 0;
            }
            return;
          }
          else if (Game.dialogLines[reachedIndex].startsWith("#")) {
            // A non-zero position hands the line to the chained box, created on first use, and the
            // main box gives up the turn.
            if (Game.dialogLines[reachedIndex].charAt(1) != '0') {
              if (nextBubble == null) {
                nextBubble = new SpeechBubble();
                nextBubble.init(null, font, useLocalized, reachedIndex, lastIndex, delay);
              }
              else {
                nextBubble.waiting = true;
                if (Game.dialogLines[reachedIndex].charAt(2) != Game.dialogLines[(reachedIndex - 1)].charAt(2)) {
                  nextBubble.jumpTo(reachedIndex);
                  return;
                }
                else {
                  nextBubble.index = reachedIndex;
                  nextBubble.scroll = 0;
                  nextBubble.timer = 0;
                }
              }
              waiting = false;
              return;
            }
            // A position '0' line takes the turn back from the chained box, and a speaker change
            // restarts this box through jumpTo.
            if (nextBubble != null) {
              waiting = true;
              nextBubble.waiting = false;
            }
            if (Game.dialogLines[reachedIndex].charAt(2) != Game.dialogLines[(reachedIndex - 1)].charAt(2)) {
              waiting = true;
              jumpTo(reachedIndex);

              return;
            }
          }

          index += 1;
          scroll = 0;
          timer = 0;

          textLines = font.wrap(getText(), 218, 0);
        }
        else if (isChainedBubble()) {
          stop();
          Game.mainBubble.stop();
        } else {
          stop();
          if (nextBubble != null)
            nextBubble.stop();
        }
      }
    }
  }
}
