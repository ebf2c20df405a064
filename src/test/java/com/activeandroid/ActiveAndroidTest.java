package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActiveAndroidTest {

    @Table(name = "groups")
    public static class Group extends Model {
        @Column
        String title;

        public List<Item> items() {
            return getMany(Item.class, "owner");
        }
    }

    @Table(name = "items")
    public static class Item extends Model {
        @Column
        String name;
        @Column
        int count;
        @Column
        boolean done;
        @Column(name = "owner")
        Group group;
    }

    @Before
    public void setUp() {
        // the app's start has opened the app's database
        ActiveAndroid.dispose();
        ActiveAndroid.initialize(new Configuration.Builder(RuntimeEnvironment.getApplication())
                .setDatabaseName("test.db").setDatabaseVersion(1).addModelClass(Item.class).create());
    }

    @After
    public void tearDown() {
        ActiveAndroid.dispose();
    }

    private Item item(String name, int count, Group g) {
        Item i = new Item();
        i.name = name;
        i.count = count;
        i.done = count > 1;
        i.group = g;
        i.save();
        return i;
    }

    @Test
    public void savesSelectsUpdatesAndDeletes() {
        Group g = new Group();
        g.title = "shoes";
        Long gid = g.save();
        Item a = item("a", 1, g);
        item("b", 2, g);

        Item b = new Select().from(Item.class).where("name = ?", "b").and("count > ?", 1).executeSingle();
        assertEquals(2, b.count);
        assertTrue(b.done);
        assertEquals(gid, b.group.getId());
        assertEquals("shoes", b.group.title);
        List<Item> sorted = new Select().from(Item.class).orderBy("count DESC").execute();
        assertEquals("b", sorted.get(0).name);
        assertEquals(2, g.items().size());

        a.count = 5;
        assertEquals(a.getId(), a.save());
        assertEquals(5, ((Item) new Select().from(Item.class).where("Id = ?", a.getId()).executeSingle()).count);

        b.delete();
        assertEquals(1, new Select().from(Item.class).execute().size());
        new Delete().from(Item.class).where("name = ?", "a").execute();
        assertNull(new Select().from(Item.class).executeSingle());
    }

    @Test
    public void transactionWithoutSuccessRollsBack() {
        ActiveAndroid.beginTransaction();
        try {
            item("x", 1, null);
        } finally {
            ActiveAndroid.endTransaction();
        }
        assertTrue(new Select().from(Item.class).execute().isEmpty());
    }
}
