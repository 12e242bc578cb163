/*
 * Single-method contract that takes any object and returns a mapped object, without type
 * parameters.
 */
package app.location.mapper;

public interface Mapper {
    Object map(Object obj);
}
