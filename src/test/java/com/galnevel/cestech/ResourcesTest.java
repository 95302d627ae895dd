/*
 * Looks up three ids from other packages' R classes in the merged resources and checks that each
 * maps back to its entry name. It also inflates PtrDialogBinding and checks that its close and
 * secondary buttons are non-null.
 */
package com.galnevel.cestech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import androidx.test.core.app.ApplicationProvider;
import com.brabevel.PtrDialogBinding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resource table that aapt makes: the committed R ids and the layouts that the bindings read. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void committedIdsNameTheirResources() {
        Resources res = context.getResources();
        // getResourceEntryName returns only the name part, without package or type, so each check
        // ties the id number to the named resource.
        assertEquals("okta_version", res.getResourceEntryName(com.pritelor.okta.R.string.okta_version));
        assertEquals("item_building", res.getResourceEntryName(com.pritelor.pointr.R.layout.item_building));
        assertEquals("coil_request_manager", res.getResourceEntryName(coil.base.R.id.coil_request_manager));
    }

    @Test
    public void bindingFindsEveryViewOfItsLayout() {
        // Inflates with no parent. A generated binding throws inside inflate when a view it
        // expects is missing from the layout.
        PtrDialogBinding binding = PtrDialogBinding.inflate(LayoutInflater.from(context));
        assertNotNull(binding.closeButton);
        assertNotNull(binding.secondaryButton);
    }
}
