/*
 * The shared type parameters tie the context to the parser's own source and input types, so a
 * subclass can pass input and modelSource straight to context.readMaterials. All three fields are
 * fixed at construction.
 */
package app.model.parser;

import app.model.reader.ParseContext;

/**
 * Shared state of model parsers: the context that reads materials, where the model comes from
 * and the input being read.
 *
 * @param <S> the model source
 * @param <I> the input read
 */
public abstract class BaseModelParser<S, I> {
    protected final ParseContext<S, I> context;
    protected final S modelSource;
    protected final I input;

    protected BaseModelParser(ParseContext<S, I> context, S modelSource, I input) {
        this.context = context;
        this.modelSource = modelSource;
        this.input = input;
    }
}
