/*
 * Cross-checks the generated R class against the runtime resource table. Each field of each nested
 * type is looked up by name and type, and any name the table knows must have the same id. Names
 * the table lacks give 0 and are skipped. Requiring more than 100 matches stops a lookup that
 * finds nothing from passing.
 */
package com.ixvozo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.ixvozo.ilock.R;

import org.junit.Test;

import java.lang.reflect.Field;

public class ResourceIdsTest extends AppTestBase {

    @Test
    public void everyResourceTheTableHoldsHasItsRJavaId() throws Exception {
        Resources resources = app().getResources();
        int held = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                int id = resources.getIdentifier(field.getName(), type.getSimpleName(), app().getPackageName());
                if (id != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                    held++;
                }
            }
        }
        assertTrue(held > 100);
    }
}
