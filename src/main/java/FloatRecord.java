/**
 * Plain holder of eight floats with no behaviour.
 */
final class FloatRecord {

    float first;
    float second;
    float third;
    float fourth;
    float fifth;
    float sixth;
    float seventh;
    float eighth;
}
