package app.location.mapper;

/**
 * Converts an input of type I into an output of type O.
 */
public interface Converter<I, O> {
    O convert(I obj);
}
