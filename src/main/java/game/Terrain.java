package game;

import calc.V3D;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import mechanics.Entity;

/**
 * The cave's ground, read from res/cave.txt: a point "x y" a line, a blank line between polylines.
 */
public class Terrain extends Entity {
	static Terrain me;
	ArrayList<Line> lines = new ArrayList<Line>();

	public Terrain(V3D pos) {
		super(pos);
		me = this;
		try (BufferedReader br = new BufferedReader(new FileReader("res/cave.txt"))) {
			V3D last = null;
			String s;
			while ((s = br.readLine()) != null) {
				s = s.trim();
				if (s.isEmpty()) {
					// a new polyline starts
					last = null;
					continue;
				}
				String[] xy = s.split("\\s+");
				// Offset by pos. Each point needs two numbers, and any more are ignored.
				V3D p = new V3D(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), 0).add(pos);
				// The end gets a copy, so the next line's start is a separate vector.
				if (last != null) lines.add(new Line(last, p.clone()));
				last = p;
			}
		} catch (IOException e) {
			// When reading fails, the cave keeps the lines read so far.
			e.printStackTrace();
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		// Each line also leaves Intersectable.list.
		for (Line l : lines) l.destroy();
	}
}
