package GardaDex;

/** A request to the service: its headers. */
public class ServiceRequest {
    public final FieldList headers = new FieldList();
}
