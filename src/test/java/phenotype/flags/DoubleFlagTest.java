/*
 * Checks DoubleFlag.parseValue: "2.5" gives 2.5, while "2,5%" gives null and logs the flag's name
 * and the text under the PhenotypeFlag tag.
 */
package phenotype.flags;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DoubleFlagTest {
    @Test
    public void textParsesToADoubleAndUnparsableTextLogsAndGivesNull() {
        DoubleFlag flag = new DoubleFlag(null, "cart_discount", 0.0);
        assertEquals(2.5, flag.parseValue("2.5"));
        assertNull(flag.parseValue("2,5%"));
        assertEquals("Invalid double value for cart_discount: 2,5%", ShadowLog.getLogsForTag("PhenotypeFlag").get(0).msg);
    }
}
