package app.location.mapper;

/**
 * Input and output are plain Object, so callers cast the result to what they expect.
 */
public interface Converter {
    Object convert(Object obj);
}
