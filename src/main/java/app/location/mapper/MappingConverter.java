package app.location.mapper;

/**
 * Adds no methods, so an implementor must provide both map and convert.
 */
public interface MappingConverter extends Mapper, Converter {
}
