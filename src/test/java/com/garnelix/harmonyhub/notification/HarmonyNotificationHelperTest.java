package com.garnelix.harmonyhub.notification;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The remote's power-off intent takes a random request code; the command and activity buttons take
 * their index (0 to 5). Were the codes to meet, the intents would be one, and a tap on the command
 * would power the activity off.
 */
public class HarmonyNotificationHelperTest {

    @Test
    public void randomRequestCodesMissTheButtonIndexes() {
        for (int i = 0; i < 1000; i++) {
            assertTrue(HarmonyNotificationHelper.getRandomNumber() > 5);
        }
    }
}
