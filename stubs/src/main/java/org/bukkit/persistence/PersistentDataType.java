// Paper API stand-in.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;
    PersistentDataType<Short, Short> SHORT = () -> Short.class;
    PersistentDataType<Integer, Integer> INTEGER = () -> Integer.class;
    PersistentDataType<Long, Long> LONG = () -> Long.class;
    PersistentDataType<Float, Float> FLOAT = () -> Float.class;
    PersistentDataType<Double, Double> DOUBLE = () -> Double.class;
    PersistentDataType<String, String> STRING = () -> String.class;
    PersistentDataType<byte[], byte[]> BYTE_ARRAY = () -> byte[].class;
    PersistentDataType<int[], int[]> INTEGER_ARRAY = () -> int[].class;
    PersistentDataType<long[], long[]> LONG_ARRAY = () -> long[].class;
    PersistentDataType<PersistentDataContainer, PersistentDataContainer> TAG_CONTAINER =
            () -> PersistentDataContainer.class;
    PersistentDataType<PersistentDataContainer[], PersistentDataContainer[]> TAG_CONTAINER_ARRAY =
            () -> PersistentDataContainer[].class;
    /**
     * Only the primitive class; Bukkit's types also give a complex type and convert values.
     */
    Class<P> getPrimitiveType();
}
