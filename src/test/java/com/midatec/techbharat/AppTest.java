package com.midatec.techbharat;

import org.junit.After;

/**
 * Base of the tests: at a test's end, the callbacks still under way (Firebase events for the
 * screens left open) reach their screens before Robolectric clears the main looper; a list that
 * missed them would not know the keys that the next test's reset removes.
 */
public abstract class AppTest {

    @After
    public void letCallbacksArrive() {
        AppHost.settle();
    }
}
