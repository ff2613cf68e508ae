/*
 * Starts the game through GameDriver until the main menu shows, then checks that the string table,
 * both font sprites and the profile are loaded and the first menu entry is selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The MIDlet starts, loads its packs and shows the main menu. */
public class StartTest {

    @Test
    public void loadingEndsInTheMainMenu() {
        GameDriver.startToMenu();
        assertNotNull("the string table is loaded", GameCanvas.stringData[0]);
        assertNotNull(GameCanvas.fontSprite);
        assertNotNull(GameCanvas.smallFontSprite);
        assertNotNull("the profile exists", GameCanvas.player);
        assertEquals("the first menu entry is selected", 1, GameCanvas.selectedMenuRow);
    }
}
