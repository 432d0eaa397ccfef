/*
 * Value key made of a topic code plus taxonomy and model versions. Equality and hash use all three
 * fields, and toString gives a readable form.
 */
package unnamed;

public final class TopicKey {

    public final int topicCode;

    public final long taxonomyVersion;
    public final long modelVersion;

    public TopicKey(
            int topicCode,
            long taxonomyVersion,
            long modelVersion) {
        this.taxonomyVersion = taxonomyVersion;
        this.modelVersion = modelVersion;
        this.topicCode = topicCode;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // check for same class
        if (!(o instanceof TopicKey)) {
            return false;
        }

        // return true if all fields are matching
        TopicKey sb = (TopicKey)o;
        return taxonomyVersion == sb.taxonomyVersion
                && modelVersion == sb.modelVersion
                && topicCode == sb.topicCode;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal keys always hash equally;
        // multiplying by 31 spreads each step.
        int hash = Long.hashCode(this.taxonomyVersion);
        hash = 31 * hash + Long.hashCode(this.modelVersion);
        hash = 31 * hash + Integer.hashCode(this.topicCode);
        return hash;
    }

    @Override
    public String toString() {
        // Example: taxonomy 2, model 5, topic 10 prints Topic { TaxonomyVersion=2, ModelVersion=5,
        // TopicCode=10 }.
        final String s = "Topic { ";
        final String taxonomyVersionTxt = "TaxonomyVersion=" + taxonomyVersion + ", ";
        final String modelVersionTxt = "ModelVersion=" + modelVersion + ", ";
        final String topicCodeTxt = "TopicCode=" + topicCode + " }";
        return s + taxonomyVersionTxt + modelVersionTxt + topicCodeTxt;
    }
}
