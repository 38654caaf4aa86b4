package app.calsatro.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.calsatro.factory.CalsatroFactoryKt;
import app.weather.model.PointCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoomWeatherRepositoriesTest {
    @Test
    public void theThreeDatabasesOpenEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(CalsatroFactoryKt.createSecondaryRepository(context).getCenters().isEmpty());
        assertNull(CalsatroFactoryKt.createPrimaryRepository(context).getLatestByCodeBlocking(new PointCode("44132")));
        assertEquals(0, new app.jma.service.JmaHolidayService(WeatherRepositories.Factory.getInstance(context)).getAllAfterToday().size());
        for (String name : new String[] {"jma-area", "jma-forecast", "jma-holiday"}) {
            assertTrue(name, context.getDatabasePath(name).exists());
        }
    }
}
