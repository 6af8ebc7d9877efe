package GardaDex;

/** A string, number or NULL literal. */
class LiteralValue extends Expression
{
    private final ValueType type;
    private final String text;

    LiteralValue(ValueType type, String text)
    {
        this.type = type;
        this.text = text;
    }

    public ValueType getType()
    {
        return type;
    }

    /** The literal's text, or defaultValue for NULL. */
    public String asString(String defaultValue)
    {
        return text == null ? defaultValue : text;
    }

    @Override
    public LiteralValue getValue()
    {
        return this;
    }
}
