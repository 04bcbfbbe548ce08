// The frame, plus a blur of its bright parts (each sample raised to the fifth power).
uniform sampler2D renderSampler;

void main() {
	vec2 uv = gl_TexCoord[0].st;
	vec3 glow = vec3(0.0);
	for (int i = -1; i <= 1; i++) {
		for (int j = -1; j <= 1; j++) {
			vec3 c = texture2D(renderSampler, uv + vec2(float(i), float(j)) * 0.005).rgb;
			glow += c * c * c * c * c;
		}
	}
	gl_FragColor = vec4(texture2D(renderSampler, uv).rgb + glow / 9.0, 1.0);
}
