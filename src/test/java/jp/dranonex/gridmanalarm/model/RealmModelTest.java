/*
 * Checks the Realm behaviour the models rely on, using AlarmSetting in a separate test.realm that
 * is opened before and closed after every test. Committed writes survive a close and reopen while
 * cancelled ones vanish, writes need a transaction and a unique primary key, and query results
 * sort, filter and follow later changes. The plain Application keeps MainApplication's start-up
 * out of these tests.
 */
package jp.dranonex.gridmanalarm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealmModelTest {

    private RealmConfiguration config;
    private Realm realm;

    @Before
    public void open() {
        // Realm.init needs a Context before any getInstance.
        Realm.init(RuntimeEnvironment.getApplication());
        config = new RealmConfiguration.Builder().name("test.realm").build();
        realm = Realm.getInstance(config);
    }

    @After
    public void close() {
        realm.close();
    }

    private AlarmSetting addAlarm(int id, int hour) {
        AlarmSetting alarm = realm.createObject(AlarmSetting.class, id);
        alarm.setHour(hour);
        return alarm;
    }

    @Test
    public void committedAlarmSurvivesARestartAndCancelledOneDoesNot() {
        realm.beginTransaction();
        AlarmSetting alarm = addAlarm(10, 7);
        alarm.setAlarmOn(true);
        realm.commitTransaction();
        realm.beginTransaction();
        addAlarm(20, 8);
        alarm.setHour(9);
        // Cancelling undoes both the new row 20 and the hour change on row 10.
        realm.cancelTransaction();
        realm.close();

        // Reopening gives a fresh object for row 10 that holds only what was committed.
        realm = Realm.getInstance(config);
        AlarmSetting stored = realm.where(AlarmSetting.class).equalTo("id", 10).findFirst();
        assertNotSame(alarm, stored);
        assertEquals(7, stored.getHour());
        assertTrue(stored.getAlarmOn());
        assertEquals(1, realm.where(AlarmSetting.class).findAll().size());
    }

    @Test
    public void primaryKeyIsUniqueAndWritesNeedATransaction() {
        try {
            addAlarm(10, 7);
            fail("write outside a transaction");
        } catch (IllegalStateException expected) {
        }
        realm.beginTransaction();
        addAlarm(10, 7);
        try {
            addAlarm(10, 8);
            fail("duplicate primary key");
        } catch (RealmException expected) {
        }
        // The failed duplicate does not spoil the open transaction: it still commits, keeping the
        // first row's hour 7.
        realm.commitTransaction();
        assertEquals(7, realm.where(AlarmSetting.class).findFirst().getHour());
    }

    @Test
    public void resultsSortFilterAndStayLiveButRefuseUnknownFields() {
        realm.beginTransaction();
        addAlarm(30, 1).setAlarmOn(true);
        addAlarm(10, 2);
        // Sorted before row 20 exists, yet the size is 3 after the commit, because the results are
        // live.
        RealmResults<AlarmSetting> byId = realm.where(AlarmSetting.class).findAll().sort("id", Sort.ASCENDING);
        addAlarm(20, 3).setAlarmOn(true);
        realm.commitTransaction();

        assertEquals(3, byId.size());
        assertEquals(10, byId.get(0).getId());
        assertEquals(30, byId.get(2).getId());
        // and binds tighter than or, so this reads id 30 or (hour 3 and not on); row 20 has hour 3
        // but is on, which leaves only 30.
        assertEquals(30, byId.where().equalTo("id", 30).or().equalTo("hour", 3).and().notEqualTo("alarmOn", true).findFirst().getId());
        // Row 10 has hour 2 but is off, so nothing matches.
        assertNull(byId.where().equalTo("hour", 2).equalTo("alarmOn", true).findFirst());
        try {
            // The field name must match the model's; equalTo rejects an unknown one at once,
            // before any find.
            realm.where(AlarmSetting.class).equalTo("isAlarmON", true);
            fail("unknown field");
        } catch (IllegalArgumentException expected) {
        }
        realm.beginTransaction();
        // Deleting the two alarms that are on leaves row 10, and byId shrinks to 1 without being
        // queried again.
        byId.where().equalTo("alarmOn", true).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        assertEquals(1, byId.size());
    }
}
