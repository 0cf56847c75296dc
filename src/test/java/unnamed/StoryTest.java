/*
 * Drives story scenes through the Emulator helpers, reading their fields by name to check how a
 * new game resets its state, how text is typed into lines and split into boxes, which scene each
 * script leads to, and how the retry choice after a failure story behaves. firePastPage presses
 * fire one stop at a time, and readToEnd repeats it until the story leaves the screen or shows its
 * choice sprite in mode 7. One test stops the loop and ticks a scene by hand so every typed
 * character can be checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

/** Story pages: new game, typing and page breaks, the scene each script leads to, the retry prompt. */
public class StoryTest {

    static byte mode(Screen story) throws Exception {
        // The cast to Byte unboxes the field, so it fails if the field holds another boxed type.
        return (Byte) get(story, "mode");
    }

    /** Waits for the typing to stop, then presses fire until the story moves on from that stop. */
    static void firePastPage(StoryScene story) throws Exception {
        // The 30 second limit leaves room for a long page to type out; leaving the scene also ends
        // the wait, and the return below then skips pressing.
        waitFor(() -> mode(story) != 4 || scene() != story, 30000);
        if (scene() != story)
            return;
        // Page and character positions are taken before pressing so that any change counts as
        // progress; equals is used because get returns boxed values.
        Object page = get(story, "pageIndex");
        Object shown = get(story, "charIndex");
        // Fire is repeated until the first of these signs shows, so a press the scene misses is
        // retried, and stopping at the first sign keeps one call from moving more than one stop.
        pressUntil(FIRE, () -> scene() != story || mode(story) == 4 || !get(story, "pageIndex").equals(page)
            || mode(story) == 7 && get(story, "choiceSprite") != null || !get(story, "charIndex").equals(shown));
    }

    static void readToEnd(Screen story) throws Exception {
        // The choice sprite in mode 7 ends reading because the retry prompt waits for left, right
        // and fire rather than paging.
        while (scene() == story && !(mode(story) == 7 && get(story, "choiceSprite") != null))
            firePastPage((StoryScene) story);
    }

    @Test
    public void newGameStartsTheThreePageIntroWithFiveLives() throws Exception {
        TitleTest.toTitle();
        // Lives and the selected level start off their defaults so the asserts below prove that a
        // new game resets them to 5 and 0.
        state().lives = 2;
        state().selectedLevel = 3;
        pressUntil(FIRE, () -> scene() instanceof StoryScene);
        Screen story = scene();
        // The actor appears after the scene does, so the picture checks wait for it.
        waitFor(() -> get(story, "actor") != null, 5000);
        assertEquals(0, state().selectedLevel);
        assertEquals(0, state().maxLevel);
        assertEquals(5, state().lives);
        assertEquals(3, ((byte[]) get(story, "currentScript")).length);
        Role picture = (Role) get(story, "actor");
        // The picture's bottom edge, screenY plus sprite height, must stay at or above row 125.
        assertTrue(picture.screenY + picture.sprite.height <= 125);
        readToEnd(story);
        assertTrue(scene() instanceof MapScene);
    }

    @Test
    public void typingWrapsAtTheBoxWidthAndAFullBoxWaitsForFire() throws Exception {
        start();
        // With the loop stopped only this test ticks the scene, and its own GameState lets
        // keyStates be set directly.
        stopLoop();
        GameState context = new GameState();
        StoryScene story = new StoryScene(Image.createImage(240, 320).getGraphics(), context);
        story.handle(3);
        String text = ((String[]) get(story, "storyTexts"))[0];
        Font font = (Font) get(story, "font");
        Vector lines = (Vector) get(story, "lines");
        StringBuffer line = (StringBuffer) get(story, "currentLine");
        StringBuffer typed = new StringBuffer();
        int pages = 0;
        // Each pass either types through updateScene or, in mode 6, presses fire on a full box;
        // mode 7 ends the loop.
        while (mode(story) != 7) {
            if (mode(story) == 6) {
                // A full box holds one line more than fits in 50 pixels at font height plus one
                // per line: with a 12 pixel font, 4 lines take 52, which is over 50, while 3 take
                // 39.
                assertTrue(lines.size() * (font.getHeight() + 1) > 50);
                assertTrue((lines.size() - 1) * (font.getHeight() + 1) <= 50);
                for (int i = 0; i < lines.size(); i++)
                    typed.append(lines.elementAt(i));
                javax.microedition.lcdui.game.Sprite arrow = (javax.microedition.lcdui.game.Sprite) get(story, "arrowSprite");
                boolean shown = arrow.isVisible();
                // Fire is set straight in keyStates; over the two ticks the arrow's visibility
                // must flip, the box must empty and the mode must return to 4.
                context.keyStates = GameCanvas.FIRE_PRESSED;
                story.tick();
                story.tick();
                assertEquals(!shown, arrow.isVisible());
                assertEquals(4, mode(story));
                assertEquals(0, lines.size());
                pages++;
                continue;
            }
            short before = (Short) get(story, "charIndex");
            int linesBefore = lines.size();
            story.updateScene();
            short after = (Short) get(story, "charIndex");
            // An unchanged charIndex means the next character would overflow the line; otherwise
            // it must advance by exactly one.
            if (after == before) {
                // the character did not fit: the line closes at the box width
                String closed = (String) lines.lastElement();
                assertEquals(linesBefore + 1, lines.size());
                assertTrue(font.stringWidth(closed) <= 160);
                // The closed line fits in 160 pixels but would not with the pending character, so
                // the break falls at the first character that does not fit.
                assertTrue(font.stringWidth(closed + text.charAt(after)) > 160);
                assertEquals(0, line.length());
            } else {
                assertEquals(before + 1, after);
            }
        }
        for (int i = 0; i < lines.size(); i++)
            typed.append(lines.elementAt(i));
        // The last box's lines plus the open line are appended so the pieces from every box
        // rebuild the whole text, proving no character is lost or repeated at a wrap or page
        // break.
        typed.append(line);
        assertEquals(text, typed.toString());
        assertTrue(pages >= 1);
    }

    @Test
    public void theStoriesAfterStagesFourAndEightLeadToTheMap() throws Exception {
        start();
        for (int script = 7; script <= 8; script++) {
            goTo(script);
            Screen story = scene();
            // Scripts 7 and 8 open their stories at entries 3 and 4, the script number minus 4.
            assertEquals(script - 4, ((byte[]) get(story, "currentScript"))[0]);
            readToEnd(story);
            waitFor(() -> scene() instanceof MapScene, 5000);
        }
    }

    @Test
    public void theEndingLeadsToTheTitle() throws Exception {
        start();
        goTo(9);
        readToEnd(scene());
        waitFor(() -> scene() instanceof TitleScreen, 5000);
    }

    @Test
    public void failureStoryRetryYesGivesThreeLivesAndTheMap() throws Exception {
        start();
        // With no lives left script 6 ends in a choice, and its sprite stays absent until reading
        // ends.
        state().lives = 0;
        goTo(6);
        Screen story = scene();
        assertNull(get(story, "choiceSprite"));
        waitFor(() -> get(story, "music") != null, 5000);
        // The music object is kept so the assertSame below shows the prompt keeps the same player.
        Object music = get(story, "music");
        readToEnd(story);
        assertNotNull(get(story, "choiceSprite"));
        assertSame(music, get(story, "music"));
        // Reaching 0 with left and then 1 with right checks that both keys move the selection.
        pressUntil(LEFT, () -> (Byte) get(story, "selection") == 0);
        pressUntil(RIGHT, () -> (Byte) get(story, "selection") == 1);
        pressUntil(FIRE, () -> scene() != story);
        waitFor(() -> scene() instanceof MapScene, 5000);
        // Selection 1 restores three lives and leads to the map.
        assertEquals(3, state().lives);
    }

    @Test
    public void failureStoryRetryNoLeadsToTheTitle() throws Exception {
        start();
        state().lives = 0;
        goTo(6);
        Screen story = scene();
        readToEnd(story);
        // Selection 0 instead ends at the title with lives still at 0.
        pressUntil(RIGHT, () -> (Byte) get(story, "selection") == 0);
        pressUntil(FIRE, () -> scene() != story);
        waitFor(() -> scene() instanceof TitleScreen, 5000);
        assertEquals(0, state().lives);
        assertFalse(scene() instanceof MapScene);
    }
}
