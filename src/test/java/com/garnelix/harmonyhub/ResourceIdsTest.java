/*
 * Checks under Robolectric that the packaged resources and the generated R class agree on one
 * fixed id: the id resolves to the app_name resource, and R.string.app_name holds that id.
 */
package com.garnelix.harmonyhub;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The packaged resources keep the ids that the first commit's R gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceIdsTest {

	@Test
	public void packagedResourcesKeepTheGivenIds() {
		Context context = RuntimeEnvironment.getApplication();
		// This checks the id-to-name direction and the next line checks the generated constant, so
		// a renumbering of the resources fails one assertion or the other.
		assertEquals("com.garnelix.harmonyhub:string/app_name", context.getResources().getResourceName(0x7f1003d0));
		assertEquals(0x7f1003d0, R.string.app_name);
	}
}
