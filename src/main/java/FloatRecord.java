/**
 * Plain mutable holder of eight float fields, with no methods.
 */
final class FloatRecord {

    float radius;
    float extent;
    float startX;
    float startY;
    float startAngle;
    float endAngle;
    float centerX;
    float centerY;
}
