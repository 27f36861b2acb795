/*
 * Builds a Gson TypeAdapterFactory for JSON that holds one of several subclasses of a base class.
 * Callers create it with of and register each subclass with its label before Gson calls create,
 * because create copies the registrations into its own delegate maps and later registrations do
 * not reach adapters already made. Writing serializes a value with its subclass's delegate and
 * adds the label field. Reading parses a tree first, reads the label, then hands the tree to the
 * matching delegate.
 */
package net.garredex.fitbrowser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes and reads a base class and its registered subclasses. Each object is written with its
 * subclass label in typeFieldName, and reading picks the subclass from that label.
 */
public final class EntryTypeAdapterFactory<T> implements TypeAdapterFactory {

    private final Class<?> baseType;
    private final String typeFieldName;
    /**
     * Both maps are filled together by registerSubtype, so a label and its class can be looked up
     * either way.
     */
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    private EntryTypeAdapterFactory(Class<?> baseType, String typeFieldName) {
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    public static <T> EntryTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new EntryTypeAdapterFactory<>(baseType, typeFieldName);
    }

    /**
     * A repeated label or class overwrites that key's earlier value in its map; returns this so
     * calls can be chained.
     */
    public EntryTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // Only the exact base class is handled; other types get null, so Gson tries its other
        // factories.
        if (type.getRawType() != baseType) {
            return null;
        }
        final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
            // Passing this makes Gson skip this factory when choosing each subclass's own adapter.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        // nullSafe writes and reads null values as JSON null itself, before write or read runs.
        return new TypeAdapter<R>() {
            @Override
            public void write(JsonWriter out, R value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // Lookup is by the exact runtime class, so a subclass of a registered subclass
                // finds no delegate and is rejected below.
                Class<?> srcType = value.getClass();
                String label = subtypeToLabel.get(srcType);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + srcType.getName()
                            + "; did you forget to register a subtype?");
                }
                // The delegate must produce a JSON object; getAsJsonObject throws for any other
                // JSON shape.
                JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
                // the label always wins over whatever the object holds in the type field
                jsonObject.add(typeFieldName, new JsonPrimitive(label));
                jsonElementAdapter.write(out, jsonObject);
            }

            @Override
            public R read(JsonReader in) throws IOException {
                // The whole value is read into a tree first, because the label field may come
                // after the other fields.
                JsonElement jsonElement = jsonElementAdapter.read(in);
                if (jsonElement.isJsonNull()) {
                    return null;
                }
                // A non-object element makes getAsJsonObject throw; a missing label field is
                // reported below.
                JsonElement labelJsonElement = jsonElement.getAsJsonObject().get(typeFieldName);
                if (labelJsonElement == null) {
                    throw new JsonParseException("cannot deserialize " + baseType
                            + " because it does not define a field named " + typeFieldName);
                }
                String label = labelJsonElement.getAsString();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + baseType + " subtype named "
                            + label + "; did you forget to register a subtype?");
                }
                // The delegate reads the same tree, label field included.
                return delegate.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }
}
