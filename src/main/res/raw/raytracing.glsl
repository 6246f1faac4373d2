// Raytraced scene: three spheres over a floor plane under one light, with shadows and one
// reflection. FLOOR_PATTERN (0 checker, 1 stripes, 2 plain) and SPHERE_COLOR are defined in front
// of this text by RaytracingRenderer.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform float time;
uniform float swipe;
uniform vec2 position;
uniform vec2 resolution;

const float FAR = 1000.0;
const vec3 LIGHT = vec3(0.48, 0.8, 0.36);

// Centre (xyz) and radius (w) of sphere i; they stand on a circle and bob with time.
vec4 getSphere(float i) {
    float angle = i * 2.0944;
    return vec4(1.6 * cos(angle), 0.7 + 0.2 * sin(time + i * 2.0), 1.6 * sin(angle), 0.6);
}

float intersectSphere(vec3 origin, vec3 dir, vec4 sphere) {
    vec3 oc = origin - sphere.xyz;
    float b = dot(oc, dir);
    float h = b * b - dot(oc, oc) + sphere.w * sphere.w;
    return (h < 0.0) ? -1.0 : -b - sqrt(h);
}

// Distance to the nearest hit, FAR when none; id is 0 to 2 for a sphere, 3 for the floor.
float trace(vec3 origin, vec3 dir, out vec3 normal, out float id) {
    float nearest = FAR;
    id = -1.0;
    normal = vec3(0.0, 1.0, 0.0);
    for (int i = 0; i < 3; i++) {
        vec4 sphere = getSphere(float(i));
        float t = intersectSphere(origin, dir, sphere);
        if (t > 0.001 && t < nearest) {
            nearest = t;
            id = float(i);
            normal = normalize(origin + dir * t - sphere.xyz);
        }
    }
    if (dir.y < 0.0) {
        float t = -origin.y / dir.y;
        if (t > 0.001 && t < nearest) {
            nearest = t;
            id = 3.0;
            normal = vec3(0.0, 1.0, 0.0);
        }
    }
    return nearest;
}

vec3 floorColor(vec3 p) {
#if FLOOR_PATTERN == 0
    float f = mod(floor(p.x) + floor(p.z), 2.0);
#elif FLOOR_PATTERN == 1
    float f = mod(floor(p.x), 2.0);
#else
    float f = 0.5;
#endif
    return mix(vec3(0.2), vec3(0.85), f);
}

vec3 sky(vec3 dir) {
    return mix(vec3(0.7, 0.8, 0.95), vec3(0.2, 0.35, 0.7), max(dir.y, 0.0));
}

// Diffuse light with a shadow ray, plus a highlight on the spheres.
vec3 shade(vec3 p, vec3 normal, float id, vec3 dir) {
    vec3 base = (id > 2.5) ? floorColor(p) : SPHERE_COLOR;
    float diffuse = max(dot(normal, LIGHT), 0.0);
    vec3 shadowNormal;
    float shadowId;
    if (diffuse > 0.0 && trace(p + normal * 0.002, LIGHT, shadowNormal, shadowId) < FAR) {
        diffuse *= 0.25;
    }
    float highlight = (id > 2.5) ? 0.0 : pow(max(dot(reflect(dir, normal), LIGHT), 0.0), 32.0);
    return base * (0.2 + 0.8 * diffuse) + vec3(highlight * diffuse);
}

void main(void) {
    vec2 uv = (gl_FragCoord.xy + position - 0.5 * resolution) / resolution.y;

    // The camera circles the spheres with time and turns with the swipe angle
    float angle = 0.15 * time + 4.0 * swipe;
    vec3 eye = vec3(5.0 * sin(angle), 2.0, 5.0 * cos(angle));
    vec3 forward = normalize(vec3(0.0, 0.5, 0.0) - eye);
    vec3 right = normalize(cross(forward, vec3(0.0, 1.0, 0.0)));
    vec3 up = cross(right, forward);
    vec3 dir = normalize(uv.x * right + uv.y * up + 1.5 * forward);

    vec3 normal;
    float id;
    float t = trace(eye, dir, normal, id);
    vec3 color = sky(dir);

    if (id >= 0.0) {
        vec3 p = eye + dir * t;
        color = shade(p, normal, id, dir);

        // One reflection
        vec3 reflected = reflect(dir, normal);
        vec3 start = p + normal * 0.002;
        vec3 reflectedNormal;
        float reflectedId;
        float reflectedT = trace(start, reflected, reflectedNormal, reflectedId);
        vec3 reflectedColor = (reflectedId >= 0.0) ?
                shade(start + reflected * reflectedT, reflectedNormal, reflectedId, reflected) :
                sky(reflected);
        color = mix(color, reflectedColor, (id > 2.5) ? 0.2 : 0.35);

        // Distant floor fades into the sky
        color = mix(color, sky(dir), 1.0 - exp(-0.002 * t * t));
    }

    gl_FragColor = vec4(color, 1.0);
}
