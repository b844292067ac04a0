package com.grid.simulations.simworld;

import java.util.Date;
import java.util.Random;

public class SpecialRandom extends Random {
    long seedUsed;
    String[] seedName;
    SpecialRandom[] subGenerators;
    int agentCount = 0;
    
     public static final long serialVersionUID = 1;
     
     public SpecialRandom(long seed) {
      super(seed);
      seedUsed = seed;
      }
      
      /**
       * Every sub-generator gets this seed, so all of them produce the same sequence. count must
       * not exceed nameList.length.
       */
      public SpecialRandom(long seed, int count, String[] nameList) {
      super(seed);
      seedUsed = seed;
      seedName = nameList;
      subGenerators = new SpecialRandom[count];
      for (int x=0; x<count; x++){
          subGenerators[x] = new SpecialRandom(seed);
          System.out.print(seedName[x]+":  "+subGenerators[x].seedUsed);
      }
      
      }

//Assigns each agent type:
    public double nextDouble(Object a) {
        
        for (int i = 0; i < seedName.length; i++) {
            // This compares the full class name against seedName as given, whereas the nextLong
            // methods prepend the package name.
            if (a.getClass().getName().equals(seedName[i])) {
                agentCount++;
                return subGenerators[i].nextDouble();            
            }
        }

        // This is 26 plus 27 bits, 53 in all, divided by 2^53, which gives a value in [0, 1).
        return (((long)next(26) << 27) + next(27))/9007199254740992.0; //53 random bits scaled to [0, 1)
      
    }    
    
    public long nextLong(Object b) {
       
      for (int i = 0; i < seedName.length; i++) {
            if (b.getClass().getName().equals("com.grid.simulations.simworld."+seedName[i])) {
                agentCount++;
                return subGenerators[i].nextLong();            
            }
        }
        System.out.print("class not found!");
        // 32 high and 32 low random bits, as Random.nextLong builds them.
        return ((long)next(32) << 32) + next(32);     
      
    }    
    
    
    
 public long nextLong(Class d) {
      for (int i = 0; i < seedName.length; i++) {
            if (d.getName().equals("com.grid.simulations.simworld."+seedName[i])) {
                agentCount++;
                return subGenerators[i].nextLong();            
            }
        }
      System.out.print("class not found!");
        return ((long)next(32) << 32) + next(32);
       
    }   


   private boolean haveNextNextGaussian = false; 

/**
 * The second argument scales the standard normal, so it acts as the standard deviation. For
 * example, (24, 2) gives a spread of 2.
 */
public double nextGaussian(double mean, double standardDeviation) {
  //Z = mean+standardDeviation*normal(0,1)
  return mean + standardDeviation * nextGaussian();
}

private double nextNextGaussian;
   /**
   * Get a number below lower or above upper, with a 50:50 split, offset by a random fraction of spread
   * @param lower the value the lower branch goes down from
   * @param upper the value the upper branch goes up from
   * @param spread the largest offset from lower or upper
   * @return a nextBimodal number
   */
   public double nextBimodal(double lower, double upper, double spread){
     
     // The offset and the branch choice come from two separate draws.
     double fraction=nextDouble(); 
		if (nextDouble()<=0.5){

       return lower - fraction*spread;
		}
		else{

       return upper + fraction*spread;
		}

	}
   	/**
	 @param args the command line arguments
	 */
	public static void main(String[] args) {
          long now=new Date().getTime();          
          // The seed lies in 1..10000. The printed mean should be near 24.
          long seed =1+(now%10000);          
          SpecialRandom rnd = new SpecialRandom(seed);
          double num = 0;
          double total = 0;
          for ( int i = 0; i< 100000; i++) {
              num = rnd.nextGaussian(6*4, 2);
              total = total+num;
          }
          System.out.println(total/100000);
   
            }
   	

    public long getSeedUsed() {
        return seedUsed;
    }

    public void setSeedUsed(long seedUsed) {
        this.seedUsed = seedUsed;
    }

    
    
}
