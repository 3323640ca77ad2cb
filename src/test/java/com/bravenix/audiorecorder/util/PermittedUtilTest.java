/*
 * Checks both forms of PermittedUtil.permitted. The array form is true only when every listed
 * permission is granted. The activity form checks PermittedUtil._PERMISSIONS and, when any entry
 * is missing, requests the whole list with request code 1. Robolectric's activity shadow records
 * grants and requests, so the tests inspect those directly.
 */
package com.bravenix.audiorecorder.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermittedUtilTest {

    private final Activity m_activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void list_isPermittedOnlyWhenEveryPermissionIsGranted() {
        shadowOf(m_activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // RECORD_AUDIO alone satisfies a one-item list but not _PERMISSIONS, which needs more.
        assertTrue(PermittedUtil.permitted(m_activity, new String[]{Manifest.permission.RECORD_AUDIO}));
        assertFalse(PermittedUtil.permitted(m_activity, PermittedUtil._PERMISSIONS));
        shadowOf(m_activity).grantPermissions(PermittedUtil._PERMISSIONS);
        assertTrue(PermittedUtil.permitted(m_activity, PermittedUtil._PERMISSIONS));
    }

    @Test
    public void activity_asksForTheWholeListWhenOneIsMissing() {
        // Granting only write storage is not enough, and the request still names every entry,
        // including the one already granted.
        shadowOf(m_activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(PermittedUtil.permitted(m_activity));
        ShadowActivity.PermissionsRequest _request = shadowOf(m_activity).getLastRequestedPermission();
        assertEquals(1, _request.requestCode);
        assertArrayEquals(PermittedUtil._PERMISSIONS, _request.requestedPermissions);
    }

    @Test
    public void activity_isPermittedWithoutAskingWhenBothAreGranted() {
        shadowOf(m_activity).grantPermissions(PermittedUtil._PERMISSIONS);
        assertTrue(PermittedUtil.permitted(m_activity));
        // When every entry is granted, no request is made at all.
        assertNull(shadowOf(m_activity).getLastRequestedPermission());
    }
}
