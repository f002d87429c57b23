package net.fennedex.fastnotepad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void noteAppears() throws Exception {
        TestSupport.writeNote("", "first;note");
        Thread.sleep(1100);
        TestSupport.writeNote("", "second");
        MainActivity main = TestSupport.startMain();
        assertEquals(Arrays.asList("second", "first;note"), TestSupport.rows(main));
        assertEquals("My notes", main.getTitle().toString());
    }
}
