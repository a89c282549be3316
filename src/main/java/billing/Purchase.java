package billing;

// Its callers only ask whether there is one.
public final class Purchase
{
}
