package billing;

// The recorded subscription: its callers only ask whether there is one.
public final class Purchase
{
}
