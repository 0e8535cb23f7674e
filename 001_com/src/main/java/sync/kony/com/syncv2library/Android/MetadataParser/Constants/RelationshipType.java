package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/** The "type" of a relationship in metadata. */
public enum RelationshipType {
    OneToMany, ManyToOne, OneToOne
}
