/*
 * Runs the category and item-category loaders and persisters against the H2 database that StandIn
 * starts, always through their Default factories. Each test takes a fresh course id from
 * StandIn.newCourseId and builds its own questions, categories and links, so tests sharing the
 * database do not see each other's rows in course-scoped finders. Covered are round trips, list
 * and single finders with their empty-list and KeyNotFoundException cases, and pool-wide lookup.
 * So are the connection-taking forms inside a caller's transaction, a refused delete and the bulk
 * link/unlink persist.
 */
package blackboard.persist.category;

import static blackboard.StandIn.assertKeyNotFound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import blackboard.StandIn;
import blackboard.data.category.Category;
import blackboard.data.category.Category.CategoryType;
import blackboard.data.category.ItemCategory;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.section.Section;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CategoryDbLoader/CategoryDbPersister and ItemCategoryDbLoader/ItemCategoryDbPersister.
 */
public class CategoryTest
{
  @BeforeClass
  public static void startStandIn() throws Exception
  {
    StandIn.start();
  }

  private static CategoryDbLoader loader() throws Exception
  {
    return CategoryDbLoader.Default.getInstance();
  }

  private static ItemCategoryDbLoader icLoader() throws Exception
  {
    return ItemCategoryDbLoader.Default.getInstance();
  }

  private static Id item(Id courseId, Id parentId) throws Exception
  {
    // Stores a new Item as an ASI row of type ITEM under parentId, giving a question to link
    // categories to; the tests pass Id.UNSET_ID for a question outside any pool.
    return StandIn.storeAsi(new Item(), AsiMetadata.BbmdAsiType.ITEM, courseId, parentId);
  }

  /** Titles carry the course key: loadByTitleAndCategoryType searches every course. */
  private static Category category(Id courseId, String title, CategoryType type) throws Exception
  {
    Category c = new Category();
    c.setCourseId(courseId);
    // For example, the title "Algebra" in a course with key 1001 is stored as "Algebra-1001".
    c.setTitle(title + "-" + courseId.getKey());
    c.setType(type);
    // persist gives c its new id, which the tests then read through getId.
    CategoryDbPersister.Default.getInstance().persist(c);
    return c;
  }

  private static ItemCategory link(Category category, Id questionId) throws Exception
  {
    ItemCategory ic = new ItemCategory();
    ic.setCategoryId(category.getId());
    ic.setQuestionId(questionId);
    ItemCategoryDbPersister.Default.getInstance().persist(ic);
    return ic;
  }

  private static List<String> titles(List<Category> categories)
  {
    List<String> titles = new ArrayList<String>();
    for (Category c : categories)
    {
      // Strips the trailing -digits course suffix, so "Algebra-1001" compares as "Algebra". A
      // title without that suffix, such as "Rolled back", is left as it is.
      titles.add(c.getTitle().replaceAll("-\\d+$", ""));
    }
    return titles;
  }

  /** A category is stored, found, changed and deleted through the Default factories. */
  @Test
  public void categoryRoundTrip() throws Exception
  {
    Id course = StandIn.newCourseId();
    Category c = category(course, "Algebra", CategoryType.TOPIC);

    Category loaded = loader().loadById(c.getId());
    assertEquals(c.getTitle(), loaded.getTitle());
    assertEquals(CategoryType.TOPIC, loaded.getType());
    assertEquals(course, loaded.getCourseId());

    // Persisting the same object again, now with an id, changes the stored row, so the KEYWORD
    // lookup below finds it under the same id.
    c.setType(CategoryType.KEYWORD);
    CategoryDbPersister.Default.getInstance().persist(c);
    assertEquals(c.getId(), loader().loadByTitleAndCategoryType(c.getTitle(), CategoryType.KEYWORD).getId());
    // The course list still holds exactly one row, so the second persist did not insert a copy.
    assertEquals(Arrays.asList("Algebra"), titles(loader().loadByCourseId(course)));

    CategoryDbPersister.Default.getInstance().deleteById(c.getId());
    // After deleteById, loadById throws KeyNotFoundException rather than returning null.
    assertKeyNotFound(() -> loader().loadById(c.getId()));
  }

  /** A link is stored, found, counted and removed through the Default factories. */
  @Test
  public void itemCategoryRoundTrip() throws Exception
  {
    Id course = StandIn.newCourseId();
    Id question = item(course, Id.UNSET_ID);
    Category c = category(course, "Geometry", CategoryType.CATEGORY);
    ItemCategory ic = link(c, question);

    ItemCategory loaded = icLoader().loadById(ic.getId());
    assertEquals(c.getId(), loaded.getCategoryId());
    assertEquals(question, loaded.getQuestionId());
    assertEquals(ic.getId(), icLoader().loadByCategoryIdAndQuestionId(c.getId(), question).getId());
    assertEquals(1, icLoader().loadCountByCategoryId(c.getId()));

    // Removing the link by its category and question brings the count back to 0.
    ItemCategoryDbPersister.Default.getInstance().deleteByCategoryIdAndQuestionId(c.getId(), question);
    assertEquals(0, icLoader().loadCountByCategoryId(c.getId()));
  }

  /** Course and type narrow the lists; the question finders sort by title and keep to the question. */
  @Test
  public void categoryFinders() throws Exception
  {
    Id course = StandIn.newCourseId();
    Id q = item(course, Id.UNSET_ID);
    Id otherQ = item(course, Id.UNSET_ID);
    Category zeta = category(course, "Zeta", CategoryType.TOPIC);
    Category alpha = category(course, "Alpha", CategoryType.TOPIC);
    Category hard = category(course, "Hard", CategoryType.LEVEL_OF_DIFFICULTY);
    Category unused = category(course, "Unused", CategoryType.TOPIC);
    // A category in another course must not appear in this course's lists.
    category(StandIn.newCourseId(), "Elsewhere", CategoryType.TOPIC);
    link(zeta, q);
    link(alpha, q);
    link(hard, q);
    link(unused, otherQ);

    // Four rather than five, because Elsewhere belongs to another course.
    assertEquals(4, loader().loadByCourseId(course).size());
    assertEquals(new HashSet<String>(Arrays.asList("Zeta", "Alpha", "Unused")),
                 new HashSet<String>(titles(loader().loadByCourseIdAndCategoryType(course, CategoryType.TOPIC))));
    // Zeta was stored before Alpha, yet the list comes back sorted by title. Unused is linked only
    // to otherQ and stays out.
    assertEquals(Arrays.asList("Alpha", "Hard", "Zeta"), titles(loader().loadByQuestionId(q)));
    assertEquals(Arrays.asList("Alpha", "Zeta"), titles(loader().loadByQuestionIdAndCategoryType(q, CategoryType.TOPIC)));
    // The list finders answer no match with an empty list, while the single finder on the next
    // line throws KeyNotFoundException.
    assertEquals(Collections.emptyList(), loader().loadByQuestionIdAndCategoryType(q, CategoryType.KEYWORD));
    assertKeyNotFound(() -> loader().loadByTitleAndCategoryType(alpha.getTitle(), CategoryType.KEYWORD));
  }

  /** A pool's categories: its items and its sections' items, each category once, of one course and type. */
  @Test
  public void categoriesOfPool() throws Exception
  {
    Id course = StandIn.newCourseId();
    Id pool = StandIn.storeAsi(new Assessment(), AsiMetadata.BbmdAsiType.ASSESSMENT, course, Id.UNSET_ID);
    Id section = StandIn.storeAsi(new Section(), AsiMetadata.BbmdAsiType.SECTION, course, pool);
    Id direct = item(course, pool);
    Id nested = item(course, section);
    // outside sits under a second assessment, so its category Other must not count for the pool.
    Id outside = item(course, StandIn.storeAsi(new Assessment(), AsiMetadata.BbmdAsiType.ASSESSMENT, course, Id.UNSET_ID));
    Category shared = category(course, "Shared", CategoryType.TOPIC);
    Category deep = category(course, "Deep", CategoryType.TOPIC);
    Category other = category(course, "Other", CategoryType.TOPIC);
    Category level = category(course, "Level", CategoryType.LEVEL_OF_DIFFICULTY);
    link(shared, direct);
    link(shared, nested);
    link(deep, nested);
    link(other, outside);
    link(level, direct);

    // Shared is linked to both the direct and the nested item but appears once, Deep comes in
    // through the section, and Level fails the type filter; titles come back sorted. The last
    // argument is the Connection slot that the transaction test fills, and here it is null.
    assertEquals(Arrays.asList("Deep", "Shared"),
                 titles(loader().loadByPoolIdCourseIdAndCategoryType(pool, course, CategoryType.TOPIC, null)));
    // The same pool asked with a different course id yields nothing.
    assertEquals(Collections.emptyList(),
                 loader().loadByPoolIdCourseIdAndCategoryType(pool, StandIn.newCourseId(), CategoryType.TOPIC, null));
  }

  /** Links by category and by question; a missing link or id is a KeyNotFoundException. */
  @Test
  public void itemCategoryFinders() throws Exception
  {
    Id course = StandIn.newCourseId();
    Id q1 = item(course, Id.UNSET_ID);
    Id q2 = item(course, Id.UNSET_ID);
    Category a = category(course, "A", CategoryType.TOPIC);
    Category b = category(course, "B", CategoryType.TOPIC);
    Category empty = category(course, "Empty", CategoryType.TOPIC);
    link(a, q1);
    link(a, q2);
    link(b, q1);

    assertEquals(new HashSet<Id>(Arrays.asList(q1, q2)), questions(icLoader().loadByCategoryId(a.getId())));
    assertEquals(new HashSet<Id>(Arrays.asList(a.getId(), b.getId())), categories(icLoader().loadByQuestionId(q1)));
    assertEquals(2, icLoader().loadCountByCategoryId(a.getId()));
    assertEquals(0, icLoader().loadCountByCategoryId(empty.getId()));
    assertEquals(Collections.emptyList(), icLoader().loadByCategoryId(empty.getId()));
    // b was linked only to q1, and no link is expected under key Integer.MAX_VALUE, so both single
    // lookups throw.
    assertKeyNotFound(() -> icLoader().loadByCategoryIdAndQuestionId(b.getId(), q2),
                      () -> icLoader().loadById(Id.generateId(ItemCategory.DATA_TYPE, Integer.MAX_VALUE)));
  }

  private static HashSet<Id> questions(List<ItemCategory> links)
  {
    HashSet<Id> ids = new HashSet<Id>();
    // Collected into a set because the finders' order is not asserted here.
    links.forEach(ic -> ids.add(ic.getQuestionId()));
    return ids;
  }

  private static HashSet<Id> categories(List<ItemCategory> links)
  {
    HashSet<Id> ids = new HashSet<Id>();
    links.forEach(ic -> ids.add(ic.getCategoryId()));
    return ids;
  }

  /** The forms taking a Connection run on it: a rollback of the caller's transaction undoes them. */
  @Test
  public void connectionFormsJoinCallersTransaction() throws Exception
  {
    Id course = StandIn.newCourseId();
    Id pool = StandIn.storeAsi(new Assessment(), AsiMetadata.BbmdAsiType.ASSESSMENT, course, Id.UNSET_ID);
    Id q = item(course, pool);
    Category c = new Category();
    c.setCourseId(course);
    c.setTitle("Rolled back");
    c.setType(CategoryType.TOPIC);
    ItemCategory ic = new ItemCategory();
    ic.setQuestionId(q);
    try (Connection con = StandIn.connect())
    {
      // With auto-commit off, everything below stays in one open transaction on con until the
      // rollback.
      con.setAutoCommit(false);
      CategoryDbPersister.Default.getInstance().persist(c, con);
      // c has its id only after the persist above, so the link's category is filled in between the
      // two calls.
      ic.setCategoryId(c.getId());
      ItemCategoryDbPersister.Default.getInstance().persist(ic, con);
      // Reads through con see the uncommitted rows, including the pool lookup.
      assertEquals("Rolled back", loader().loadById(c.getId(), con).getTitle());
      assertEquals(ic.getId(), icLoader().loadByCategoryIdAndQuestionId(c.getId(), q, con).getId());
      assertEquals(Arrays.asList("Rolled back"), titles(loader().loadByQuestionId(q, con)));
      assertEquals(Arrays.asList("Rolled back"),
                   titles(loader().loadByPoolIdCourseIdAndCategoryType(pool, course, CategoryType.TOPIC, con)));
      con.rollback();
    }
    // After the rollback, the loaders' own connections find no category in the course and no link
    // on q, so nothing from the transaction was committed.
    assertEquals(Collections.emptyList(), loader().loadByCourseId(course));
    assertEquals(Collections.emptyList(), icLoader().loadByQuestionId(q));
  }

  /** category_rm refuses while a question links the category; deleteById then fails. */
  @Test
  public void deleteByIdRefusesLinkedCategory() throws Exception
  {
    Id course = StandIn.newCourseId();
    Id q = item(course, Id.UNSET_ID);
    Category c = category(course, "Linked", CategoryType.TOPIC);
    link(c, q);
    try
    {
      CategoryDbPersister.Default.getInstance().deleteById(c.getId());
      fail("deleted a linked category");
    }
    catch (PersistenceException expected)
    {
    }
    // The category row is still there after the refused delete.
    assertEquals(c.getTitle(), loader().loadById(c.getId()).getTitle());
  }

  /**
   * Linking and unlinking through the two sets: added links appear, unlinked categories go unless
   * another question still uses them, and a link that cannot be stored is skipped.
   */
  @Test
  public void persistLinksAndUnlinks() throws Exception
  {
    Id course = StandIn.newCourseId();
    Id q = item(course, Id.UNSET_ID);
    Id otherQ = item(course, Id.UNSET_ID);
    Category keep = category(course, "Keep", CategoryType.TOPIC);
    Category drop = category(course, "Drop", CategoryType.TOPIC);
    Category shared = category(course, "Shared", CategoryType.TOPIC);
    Category add = category(course, "Add", CategoryType.TOPIC);
    Category late = category(course, "Late", CategoryType.TOPIC);
    Category unstored = new Category();
    link(keep, q);
    link(drop, q);
    link(shared, q);
    link(shared, otherQ);

    // The first set holds categories to unlink from q and the second holds categories to link to
    // it. unstored has no id and is skipped without failing the call.
    CategoryDbPersister.Default.getInstance().persist(new HashSet<Category>(Arrays.asList(drop, shared)),
                                                      new HashSet<Category>(Arrays.asList(add, unstored)), q);

    // Keep was in neither set and stays; Drop and Shared are unlinked from q, and Add is linked.
    assertEquals(Arrays.asList("Add", "Keep"), titles(loader().loadByQuestionId(q)));
    assertEquals(Arrays.asList("Shared"), titles(loader().loadByQuestionId(otherQ)));
    // Drop is gone from the course because no other question used it. Shared stays because otherQ
    // still links it, and Late exists although it was never linked.
    assertEquals(new HashSet<String>(Arrays.asList("Add", "Keep", "Late", "Shared")),
                 new HashSet<String>(titles(loader().loadByCourseId(course))));

    // a failure rolls back the links made before it
    try
    {
      CategoryDbPersister.Default.getInstance().persist(null, new HashSet<Category>(Arrays.asList(late)), q);
      fail("persisted without a set to delete");
    }
    catch (PersistenceException expected)
    {
    }
    // q's links are unchanged, so Late was not left linked after the failure.
    assertEquals(Arrays.asList("Add", "Keep"), titles(loader().loadByQuestionId(q)));
  }
}
