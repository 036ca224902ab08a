package com.prilavia.littlebee.util;

import static org.junit.Assert.assertEquals;

import com.prilavia.littlebee.model.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceStoreTest {
    @Test
    public void storedObjectComesBack() {
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        store.setObject("address", new Address(1, 2, 3, "P C D"));
        assertEquals("P C D", ((Address) store.getObject("address")).name);
    }
}
