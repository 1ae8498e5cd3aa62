/*
 * Checks ServiceStatus entries built from a name and a flag: they report an empty type, and the
 * static lookup by name returns the matching entry's flag, or false for a name absent from the
 * list.
 */
package com.fennotro.data;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServiceStatusTest {

    @Test
    public void namedEntriesHaveAnEmptyTypeAndAreLookedUpByName() {
        ServiceStatus dmt = new ServiceStatus("DMT", true);
        assertEquals("", dmt.getType());
        ArrayList<ServiceStatus> list = new ArrayList<>(Arrays.asList(dmt, new ServiceStatus("AePS", false)));
        assertTrue(ServiceStatus.getServiceStatus("DMT", list));
        assertFalse(ServiceStatus.getServiceStatus("AePS", list));
        assertFalse(ServiceStatus.getServiceStatus("Refer & Earn", list));
    }
}
