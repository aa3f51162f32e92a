/* Stand-in for Realm's native store (io.realm): a query over the stored objects of one class. Conditions read the named field
 * by reflection; numbers compare by value whatever their types (an Integer against a long field), dates by time. Conditions
 * in a row must all hold, or() starts an alternative, beginGroup()/endGroup() bracket a part. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private static final int EQUAL = 0, NOT_EQUAL = 1, GREATER = 2, GREATER_OR_EQUAL = 3, LESS = 4, LESS_OR_EQUAL = 5;

    private final Class<E> clazz;
    private final ArrayDeque<Group> groups = new ArrayDeque<>(); // the innermost open group first

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.push(new Group());
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup().");
        }
        Group group = groups.pop();
        groups.peek().add(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<Predicate<Object>>());
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) { return condition(field, EQUAL, value); }
    public RealmQuery<E> equalTo(String field, Integer value) { return condition(field, EQUAL, value); }
    public RealmQuery<E> equalTo(String field, long value) { return condition(field, EQUAL, value); }
    public RealmQuery<E> equalTo(String field, Double value) { return condition(field, EQUAL, value); }
    public RealmQuery<E> equalTo(String field, Float value) { return condition(field, EQUAL, value); }
    public RealmQuery<E> equalTo(String field, Boolean value) { return condition(field, EQUAL, value); }
    public RealmQuery<E> equalTo(String field, Date value) { return condition(field, EQUAL, value); }

    public RealmQuery<E> notEqualTo(String field, String value) { return condition(field, NOT_EQUAL, value); }
    public RealmQuery<E> notEqualTo(String field, Integer value) { return condition(field, NOT_EQUAL, value); }
    public RealmQuery<E> notEqualTo(String field, long value) { return condition(field, NOT_EQUAL, value); }
    public RealmQuery<E> notEqualTo(String field, Double value) { return condition(field, NOT_EQUAL, value); }
    public RealmQuery<E> notEqualTo(String field, Float value) { return condition(field, NOT_EQUAL, value); }
    public RealmQuery<E> notEqualTo(String field, Boolean value) { return condition(field, NOT_EQUAL, value); }
    public RealmQuery<E> notEqualTo(String field, Date value) { return condition(field, NOT_EQUAL, value); }

    public RealmQuery<E> greaterThan(String field, Integer value) { return condition(field, GREATER, value); }
    public RealmQuery<E> greaterThan(String field, long value) { return condition(field, GREATER, value); }
    public RealmQuery<E> greaterThan(String field, Double value) { return condition(field, GREATER, value); }
    public RealmQuery<E> greaterThan(String field, Float value) { return condition(field, GREATER, value); }
    public RealmQuery<E> greaterThan(String field, Date value) { return condition(field, GREATER, value); }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Integer value) { return condition(field, GREATER_OR_EQUAL, value); }
    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) { return condition(field, GREATER_OR_EQUAL, value); }
    public RealmQuery<E> greaterThanOrEqualTo(String field, Double value) { return condition(field, GREATER_OR_EQUAL, value); }
    public RealmQuery<E> greaterThanOrEqualTo(String field, Float value) { return condition(field, GREATER_OR_EQUAL, value); }
    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) { return condition(field, GREATER_OR_EQUAL, value); }

    public RealmQuery<E> lessThan(String field, Integer value) { return condition(field, LESS, value); }
    public RealmQuery<E> lessThan(String field, long value) { return condition(field, LESS, value); }
    public RealmQuery<E> lessThan(String field, Double value) { return condition(field, LESS, value); }
    public RealmQuery<E> lessThan(String field, Float value) { return condition(field, LESS, value); }
    public RealmQuery<E> lessThan(String field, Date value) { return condition(field, LESS, value); }

    public RealmQuery<E> lessThanOrEqualTo(String field, Integer value) { return condition(field, LESS_OR_EQUAL, value); }
    public RealmQuery<E> lessThanOrEqualTo(String field, long value) { return condition(field, LESS_OR_EQUAL, value); }
    public RealmQuery<E> lessThanOrEqualTo(String field, Double value) { return condition(field, LESS_OR_EQUAL, value); }
    public RealmQuery<E> lessThanOrEqualTo(String field, Float value) { return condition(field, LESS_OR_EQUAL, value); }
    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) { return condition(field, LESS_OR_EQUAL, value); }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        Group query = groups.peekLast();
        List<E> found = new ArrayList<>();
        for (RealmObject object : Realm.objects(clazz)) {
            if (query.test(object)) {
                found.add((E) object);
            }
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.first();
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        return findAllSorted(new String[]{field}, new Sort[]{sort});
    }

    public RealmResults<E> findAllSorted(String field1, Sort sort1, String field2, Sort sort2) {
        return findAllSorted(new String[]{field1, field2}, new Sort[]{sort1, sort2});
    }

    /* Sorts by each field in turn; null sorts before any value. */
    public RealmResults<E> findAllSorted(String[] fieldNames, Sort[] sorts) {
        final Field[] fields = new Field[fieldNames.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = Realm.model(clazz).field(fieldNames[i]);
        }
        RealmResults<E> found = findAll();
        List<E> sorted = new ArrayList<>(found);
        sorted.sort((a, b) -> {
            for (int i = 0; i < fields.length; i++) {
                Object x = Realm.get(fields[i], a), y = Realm.get(fields[i], b);
                int order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : compare(x, y);
                if (order != 0) {
                    return sorts[i] == Sort.DESCENDING ? -order : order;
                }
            }
            return 0;
        });
        return new RealmResults<>(sorted);
    }

    private RealmQuery<E> condition(String fieldName, final int operator, final Object value) {
        final Field field = Realm.model(clazz).field(fieldName);
        groups.peek().add(object -> matches(Realm.get(field, object), operator, value));
        return this;
    }

    private static boolean matches(Object fieldValue, int operator, Object value) {
        boolean comparable = fieldValue != null && value != null
                && (fieldValue instanceof Number && value instanceof Number || fieldValue.getClass() == value.getClass());
        if (operator == EQUAL || operator == NOT_EQUAL) {
            boolean equal = comparable ? compare(fieldValue, value) == 0 : Objects.equals(fieldValue, value);
            return equal == (operator == EQUAL);
        }
        if (!comparable) {
            return false;
        }
        int order = compare(fieldValue, value);
        return operator == GREATER ? order > 0 : operator == GREATER_OR_EQUAL ? order >= 0 : operator == LESS ? order < 0 : order <= 0;
    }

    /* Numbers by value (as decimals when either one is a Float or Double), anything else by its natural order. */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /* A part of the query: alternatives joined by or(), each a row of conditions that must all hold. */
    private static final class Group implements Predicate<Object> {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Predicate<Object>>());
        }

        void add(Predicate<Object> condition) {
            alternatives.get(alternatives.size() - 1).add(condition);
        }

        @Override
        public boolean test(Object object) {
            for (List<Predicate<Object>> conditions : alternatives) {
                boolean all = true;
                for (Predicate<Object> condition : conditions) {
                    all = all && condition.test(object);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }
}
