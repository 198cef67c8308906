package app.ui;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Makes Gson skip the fields declared by one class (SugarRecord's id), so JSON never reaches the
 * local row ids.
 */
public class ClassExclusionStrategy implements ExclusionStrategy {

    private final Class<?> excludedClass;

    public ClassExclusionStrategy(Class<?> excludedClass) {
        this.excludedClass = excludedClass;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Matches the exact declaring class only, so fields of its subclasses and superclasses are
        // still serialized.
        return f.getDeclaringClass() == excludedClass;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
