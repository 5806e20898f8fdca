import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * One test for each job the game offers, run as a user runs it: the MIDlet started in the
 * emulator and driven by key presses.
 */
public class JobsTest {
    private Phone phone;

    @After
    public void stopPhone() {
        if (null != phone) {
            phone.stop();
        }
    }

    @Test
    public void startGoesFromTheSplashesThroughLanguageAndSoundToTheMainMenu() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        assertTrue(phone.allText(), phone.texts().contains("Career"));
    }
}
