/*
 * Joins the untyped Mapper and the typed Converter into one interface for implementers.
 */
package app.location.mapper;

public interface MappingConverter<I, O> extends Mapper, Converter<I, O> {
}
