/*
 * Captures a full generic Type at runtime, much like Gson's TypeToken. A subclass such as new
 * TypeReference<List<String>>(){} records List<String> from its generic superclass, while of and
 * ofType wrap a given Class or Type. Both paths canonicalize the type with Gson's internal
 * helpers, derive its raw class and cache its hash in final fields. Equality compares only the
 * canonical types, so references to the same type built in different ways are equal.
 */
package typetoken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

public class TypeReference<T> {
    final Type runtimeType;
    final Class<? super T> rawType;
    final int cachedHash;

    /**
     * Meant to be called from a subclass that supplies a type argument; the constructor reads that
     * argument from getClass().
     */
    protected TypeReference() {
        runtimeType = extractTypeArgument(getClass());
        rawType = (Class<? super T>) $Gson$Types.getRawType(runtimeType);
        cachedHash = runtimeType.hashCode();
    }

    public static <T> TypeReference<T> of(Class<T> clz){
        return new TypeReference<T>(clz);
    }

    public static TypeReference<?> ofType(Type type){
        return new TypeReference<>(type);
    }

    /**
     * Only the immediate generic superclass is inspected. For an anonymous
     * TypeReference<Map<String, Integer>>, argument [0] is Map<String, Integer>; a raw subclass
     * has a plain Class as its superclass and throws.
     */
    @SuppressWarnings("unchecked")
    static Type extractTypeArgument(Class<?> clz) {
        // 通过反射获取Type，实际上是ParameterizedType。
        Type superClz = clz.getGenericSuperclass();
        // 简单判断类型，实现可以更加严谨。
        if (superClz instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        // 转换为ParameterizedType，然后去一个虚拟化类型。
        return $Gson$Types.canonicalize(
                ((ParameterizedType) superClz).getActualTypeArguments()[0]);
    }

    /**
     * 获取原始类型。
     * @return ：返回基类的类型
     */
    public final Class<? super T> getRawType() {
        return rawType;
    }

    /**
     * 获取类型Type。
     * @return ：返回类型Type
     */
    public final Type getType() {
        return runtimeType;
    }

    /**
     * 判断是否相等。
     * @param obj ：比较的对象
     * @return：返回相等的结果
     */
    @Override
    public final boolean equals(Object obj) {
        // For example, of(String.class) equals an anonymous TypeReference<String>, because only
        // the canonical types are compared.
        return obj instanceof TypeReference
                && $Gson$Types.equals(runtimeType,((TypeReference) obj).runtimeType);
    }

    /**
     * 计算hash值
     *
     * @return ：返回计算的hash值
     */
    @Override
    public final int hashCode() {
        return cachedHash;
    }

    /**
     * 返回显示的字段串
     * @return: 返回类型的字符串
     */
    @Override
    public final String toString() {
        return $Gson$Types.typeToString(runtimeType);
    }

    TypeReference(Type type) {
        // A null type throws through checkNotNull before any field is set.
        this.runtimeType = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(runtimeType);
        cachedHash = runtimeType.hashCode();
    }

}
