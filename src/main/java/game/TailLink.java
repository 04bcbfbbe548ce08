/*
 * Builds and simulates a chain of invisible circle links that form a tail. The constructor
 * recursively creates every later link and stores each one in the shared list by index. The head
 * link is driven by updatePosition, and every other link follows its predecessor through
 * softScript's distance constraint. Each link's dir records the heading used for drawing or logic
 * elsewhere.
 */
package game;

import calc.Calc;
import calc.V3D;

import graphics.GFX;

import mechanics.Entity;
import mechanics.Scene;

public class TailLink extends Entity{

	int index,total;
	double maxDist;
	
	double dir;
	double radius;
	
	private TailLink prev;
	private TailLink next;
	
	Entity origin;
	
	V3D push = new V3D();
	
	private V3D c0 = new V3D(), c1 = new V3D(), c2 = new V3D();
	
	public TailLink(V3D pos, TailLink[] list, int depth, double dist, int index, int total, TailLink prev, Entity origin) {
		super(pos);
		list[index] = this;
		this.setDepth(depth);
		maxDist = dist;
		this.index = index;
		this.total = total;
		this.prev = prev;
		// Radius grows with the square root of the link's position in the chain. With total=10 and
		// dist=8, link 0 gets about 2.53 and link 9 gets 8.
		radius = Math.sqrt((double)(1+index)/total)*dist;
		xScale = (float)radius/32;
		yScale = (float)radius/32;
		if(index==total-1){
			next = null;
		}else{
			// Recursion creates the rest of the chain, each link one depth lower, so the
			// constructor returns only after all total links exist.
			next = new TailLink(pos.clone(), list, depth-1, dist, index+1, total, this, origin);
		}
		this.origin = origin;
		this.tex = GFX.tex("circle32");
		this.visible = false;
	}
	
	@Override
	public void step(){
		// Gravity is added both before and after super.step, so each step applies it twice.
		this.speed.p[1]+=Scene.gravity;
		super.step();
		if(prev == null){
			// The head has no predecessor, so its direction comes from the last push passed to
			// updatePosition.
			dir = Calc.dir(0,0,push.x(),push.y());
		}else{
			softScript();
			dir = Calc.dir(prev.pos.x(),prev.pos.y(),pos.x(),pos.y());
		}
		this.speed.p[1]+=Scene.gravity;
	}
	
	private void softScript(){
		if(prev==null) return;
		/* Speed Components measured based on difference between speed of last tail.
		 * Distance measured directly.
		 */
		
		speed.accelerate(-speed.sqLen()/512.0);//friction
		
		
		// When the predecessor is the head, the link is snapped to exactly maxDist from it and its
		// speed along the joining line is cancelled.
		if(prev.prev==null){
			
			/* Easy case when the preceding tail is the root */
			
			V3D diff = c0.set(pos).add(prev.pos,-1);
			diff.normalize();
			V3D diffSpeed = c1.set(speed).add(prev.speed,-1);
			double relSpeed = diffSpeed.dot(diff);
			pos.set(prev.pos).add(diff,maxDist);
			speed.add(diff,-relSpeed);
			
		}else{
			/* Preceding tail is itself a link: only correct when stretched too far */
			
			V3D diff = c0.set(pos).add(prev.pos,-1);
			double dist = diff.len();
			diff.normalize();
			V3D diffSpeed = c1.set(speed).add(prev.speed,-1);
			double relSpeed = diffSpeed.dot(diff);
			// Deeper links are corrected only when stretched past maxDist. Both ends move, and 95%
			// of the relative speed along the line is traded between them.
			if(dist>maxDist){
				pos.makeAverage(c2.set(prev.pos).add(diff,maxDist),1);
				prev.pos.makeAverage(c2.set(pos).add(diff,-maxDist),1);
				prev.speed.add(diff,relSpeed*0.95);
				speed.add(diff,-relSpeed*0.95);
				
				/* friction */
				speed.accelerate(-0.01*speed.sqLen());
				
			}
		}
	}

	public void updatePosition(V3D newPos, double hAdd, double vAdd) {
		// Sets speed so that pos + speed equals newPos plus (hAdd, vAdd), then sets pos back by
		// that speed.
		speed.set(newPos).sub(pos).add(hAdd,vAdd,0);
		pos.set(newPos).sub(speed);
		push.x(hAdd);
		push.y(vAdd);
		// The push is passed down the next three links with weights 1.2, 0.8 and 0.3. This
		// requires at least three links after this one, since the last link's next is null.
		next.speed.add(push,1.2);
		next.next.speed.add(push,0.8);
		next.next.next.speed.add(push,0.3);
	}
	
}
